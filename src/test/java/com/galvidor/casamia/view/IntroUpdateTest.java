package com.galvidor.casamia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.galvidor.casamia.R;
import com.galvidor.casamia.core.dao.FcmDao;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.push.IntroUpdateCallback;
import testsupport.RestStandIn;

/**
 * The version check. The intro's own checks fail on this machine (and stay in force), so
 * each test starts the intro and then runs the version check that its onCreate reaches behind
 * them. The looper never runs the 2 s to the checks' exit.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroUpdateTest {
    @Rule
    public final RestStandIn rest = new RestStandIn();

    @After
    public void resetFlags() {
        // The flags are static, so leaving one set would carry into the next test's activities.
        IntroActivity.skipIntro = IntroActivity.needsReload = MainActivity.pendingReload = false;
    }

    /**
     * The answer is edited before the request is made, so the callback sees exactly ver and
     * necessary.
     */
    private IntroActivity checkVersion(String ver, String necessary) {
        JsonObject offered = rest.server.data.getAsJsonObject("appVersion");
        offered.addProperty("ver", ver);
        offered.addProperty("necessary", necessary);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        new FcmDao().getAppVer(new IntroUpdateCallback(intro));
        return intro;
    }

    private static AlertDialog updateDialog() {
        // The wait ends at the first dialog; the cast then assumes it is the androidx AlertDialog
        // the callback builds.
        RestStandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void forcedUpdateOpensTheStoreAndClosesTheApp() {
        // The main screen is built first so the forced update can be shown to finish it as well.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        IntroActivity intro = checkVersion("1.1.0", "Y");
        // The second button only closes the dialog, and says so.
        assertEquals("닫기", updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Calling updateDialog again returns the same latest dialog, which is still showing.
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent market = shadowOf(intro).getNextStartedActivity();
        // The store link carries the app's package id as the details id.
        assertEquals("market://details?id=com.galvidor.casamia", market.getDataString());
        // A forced update finishes both screens and sets skipIntro.
        assertTrue(intro.isFinishing() && main.isFinishing());
        assertTrue(IntroActivity.skipIntro);
    }

    @Test
    public void optionalUpdateCanBePutOff() {
        IntroActivity intro = checkVersion("2.0.0", "N");
        AlertDialog dialog = updateDialog();
        // needsReload is already true while the optional dialog is showing, and the negative
        // button clears it.
        assertTrue(IntroActivity.needsReload);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertFalse(IntroActivity.needsReload);
        assertFalse(intro.isFinishing());
    }

    @Test
    public void sameOrOlderVersionMovesOnToTheFirstVisitConsent() {
        // With 1.0.9 no update dialog is expected, so the flow goes on to consent.
        IntroActivity intro = checkVersion("1.0.9", "Y");
        RestStandIn.waitFor(() -> intro.imageLoader != null); // the answer is in: the banner is loading
        // Advancing 500 ms runs the delayed move to PermissionActivity but stays short of the
        // checks' 2 s exit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(PermissionActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedCheckTellsTheUserAndMovesOn() throws Exception {
        // With the server stopped, getAppVer fails, and the callback must show the failure toast
        // and still move on.
        rest.server.stop();
        IntroActivity intro = checkVersion("1.1.0", "Y");
        String failed = intro.getString(R.string.version_check_failed);
        RestStandIn.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(PermissionActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerShowsAndItsTapLoadsItsPageInTheMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With version "1.0.56" and no forced update, no dialog should block the notice banner
        // this test expects.
        IntroActivity intro = checkVersion("1.0.56", "N");
        ImageView banner = intro.findViewById(R.id.noticePopup);
        // The image goes in at the next frame: the clock moves 1 ms a round (the checks' exit is 2 s off).
        RestStandIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            return banner.getDrawable() != null;
        });
        assertTrue(banner.isShown());

        banner.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The banner's tap hands its page URL to the main screen's web view and closes the intro.
        assertEquals("https://shop.go.example/event", shadowOf(main.getWebView()).getLastLoadedUrl());
        assertTrue(intro.isFinishing());
    }
}
