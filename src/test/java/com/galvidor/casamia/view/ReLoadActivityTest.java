/*
 * Covers ReLoadActivity from both routes that open it. Before each test the main screen is built
 * and the intro it starts for a result is captured, so a test can build the intro from that intent
 * and feed the intro's result back to main. The static reload flags are reset after each test. On
 * the intro route, main loads its start URL again under a cover that goes away after a second. On
 * the connectivity route, a lost connection opens the reload screen once, and its button reloads
 * the web view.
 */
package com.galvidor.casamia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.galvidor.casamia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The reload screen: reached from the intro (request 500) and from a lost connection (404). */
@RunWith(RobolectricTestRunner.class)
public class ReLoadActivityTest {
    private MainActivity main;
    /**
     * This is the intro start that main makes during setup. Its intent is reused both to build the
     * intro and to route the intro's result back to main.
     */
    private ShadowActivity.IntentForResult introStart;

    @Before
    public void launch() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        introStart = shadowOf(main).getNextStartedActivityForResult();
    }

    @After
    public void resetFlags() {
        // These are static fields, so they are cleared here rather than left set for the next
        // test.
        IntroActivity.skipIntro = IntroActivity.needsReload = MainActivity.pendingReload = false;
    }

    private void loseConnection() {
        // Clearing the active network and sending the connectivity broadcast makes main see no
        // connection; idling the looper delivers the broadcast to its receiver.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ReLoadActivity tapReload(Intent intent) {
        ReLoadActivity reload = Robolectric.buildActivity(ReLoadActivity.class, intent).setup().get();
        reload.findViewById(R.id.btnReload).performClick();
        // The reload button must both finish the screen and set RESULT_OK, which the callers below
        // pass on as the result.
        assertTrue(reload.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reload).getResultCode());
        return reload;
    }

    @Test
    public void fromTheIntroTheMainPageLoadsAgainUnderACover() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, introStart.intent).setup().get();
        // What the intro's reload branch (behind its checks) sets before it starts the screen under 500.
        MainActivity.pendingReload = true;
        ReLoadActivity reload = tapReload(new Intent(intro, ReLoadActivity.class));
        // Hands the reload result to the intro under request 500. With pendingReload set, the
        // intro finishes and leaves a result for main.
        intro.onActivityResult(500, shadowOf(reload).getResultCode(), shadowOf(reload).getResultIntent());
        assertTrue(intro.isFinishing());

        // Moving main's page elsewhere first proves that the start URL asserted next was loaded
        // again and is not left over from setup.
        main.getWebView().loadUrl("about:blank");
        shadowOf(main).receiveResult(introStart.intent, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.app_main_url), shadowOf(main.getWebView()).getLastLoadedUrl());
        // The cover is the web view's last child, a LinearLayout laid over the reloading page.
        assertTrue(main.getWebView().getChildAt(main.getWebView().getChildCount() - 1) instanceof LinearLayout);

        // After one second of looper time the cover has been removed and pendingReload cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, main.getWebView().getChildCount());
        assertFalse(MainActivity.pendingReload);
    }

    @Test
    public void aLostConnectionOpensTheScreenOnceAndItsButtonReloadsThePage() {
        // Two losses in a row must still start the reload screen only once, under request 404.
        loseConnection();
        loseConnection();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(404, started.requestCode);
        assertEquals(ReLoadActivity.class.getName(), started.intent.getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // The count is taken before the tap, so exactly one extra reload can be checked.
        int reloads = shadowOf(main.getWebView()).getReloadInvocations();
        ReLoadActivity reload = tapReload(started.intent);
        shadowOf(main).receiveResult(started.intent, shadowOf(reload).getResultCode(), shadowOf(reload).getResultIntent());
        assertEquals(reloads + 1, shadowOf(main.getWebView()).getReloadInvocations());
    }

    @Test
    public void aLostConnectionOverTheIntroOffersOnlyToClose() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, introStart.intent).setup().get();
        loseConnection();
        // With the intro on top, main starts no reload screen. An alert is shown instead, and its
        // positive button closes both screens.
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(intro.isFinishing() && main.isFinishing());
    }
}
