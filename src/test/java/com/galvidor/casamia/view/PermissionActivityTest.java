/*
 * Drives the first-launch consent flow under Robolectric. firstVisit builds the main screen, lets
 * the intro's retry step start PermissionActivity, and builds that screen from the intent it was
 * started with. The tests then answer the system notification question and the event dialog.
 * Answers are checked in the form the RestStandIn rule's server recorded, in the toast and in the
 * stored AppPreferences. A later launch, with first_visit already false, is checked to start
 * nothing.
 */
package com.galvidor.casamia.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.galvidor.casamia.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import app.push.PushDialogClickListener;
import app.push.task.AppPreferences;
import testsupport.RestStandIn;

/**
 * The first visit's consent: from IntroStepRunnable(0), which the intro's version check
 * posts behind its checks, to the choice posted to the REST stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    @Rule
    public final RestStandIn rest = new RestStandIn();

    /** The consent screen as a first visit reaches it, over the main screen (whose page shows the flags). */
    private PermissionActivity firstVisit() {
        Robolectric.buildActivity(MainActivity.class).setup();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Calling run directly executes the step on the test thread. Because no first_visit has
        // been stored, it finishes the intro and starts the consent screen.
        intro.retryRunnable.run();
        assertTrue(intro.isFinishing());
        // getNextStartedActivity pops the intent the intro started, so the consent screen is built
        // exactly as it was launched, extras included.
        return Robolectric.buildActivity(PermissionActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
    }

    /** Taps the bell and answers the system's notification question. */
    private static void answerNotificationPermission(PermissionActivity screen, boolean grant) {
        screen.findViewById(R.id.iv_icon_alarm).performClick();
        // The bell click must have asked for POST_NOTIFICATIONS alone. The request code it used is
        // handed back unchanged below, so the screen receives the answer to its own request.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        if (grant) {
            // Granting in the application shadow first makes the app's permission state agree with
            // the GRANTED result passed next. A denial leaves the permission ungranted.
            shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        }
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    private Map<String, String> posted() {
        // The form arrives through a network call, so the test waits until the server has recorded
        // at least one form and then reads the first.
        RestStandIn.waitFor(() -> !rest.server.pushInfos.isEmpty());
        return rest.server.pushInfos.get(0);
    }

    @Test
    public void choicesAreSavedPostedAndConfirmedWithTheDate() {
        PermissionActivity screen = firstVisit();
        answerNotificationPermission(screen, true);
        // Granting notifications does not end the flow; the event-consent dialog must be showing
        // afterwards.
        assertTrue(screen.dialog.isShowing());
        screen.dialog.findViewById(R.id.btnDisagree).performClick();

        // Disagreeing in the dialog posts isEventEnabled N, while the granted system permission
        // posts isPushEnabled Y.
        Map<String, String> form = posted();
        assertEquals("Y", form.get("isPushEnabled"));
        assertEquals("N", form.get("isEventEnabled"));
        // The expected toast is rebuilt from the same resources, with the disable wording and
        // today's date in yyyy-MM-dd form as its two format arguments.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(screen.getString(R.string.permission_approve, screen.getString(R.string.common_disable), today),
                ShadowToast.getTextOfLatestToast());
        SharedPreferences prefs = AppPreferences.getInstance().prefs;
        // A default of true makes this fail if the key was never written, so passing proves the
        // flow stored false.
        assertFalse(prefs.getBoolean("first_visit", true));
        assertFalse(prefs.getBoolean("push_enable", true));
        assertFalse(screen.dialog.isShowing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusedNotificationsWithEventConsentArePostedAsChosen() {
        PermissionActivity screen = firstVisit();
        // A denied permission still leads to the event dialog; agreeing there gives the opposite
        // pair, N for push and Y for events.
        answerNotificationPermission(screen, false);
        screen.dialog.findViewById(R.id.btnAgree).performClick();

        Map<String, String> form = posted();
        assertEquals("N", form.get("isPushEnabled"));
        assertEquals("Y", form.get("isEventEnabled"));
        // Only the start of the toast is compared here; the full text with the date is checked in
        // the first test.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(screen.getString(R.string.common_enable)));
        // Event consent is stored as the string Y under event_push_enable, unlike the boolean
        // first_visit flag.
        assertEquals("Y", AppPreferences.getInstance().getString("event_push_enable", ""));
        assertFalse(AppPreferences.getInstance().prefs.getBoolean("first_visit", true));
    }

    @Test
    public void beforeAndroid13TheAppsOwnDialogAsksThenTheEventQuestion() {
        PermissionActivity screen = firstVisit();
        // Calls the listener as a positive-button press. The null DialogInterface shows that this
        // path reads nothing from the dialog, and the result is the stored push choice Y plus the
        // event dialog.
        new PushDialogClickListener(screen, 0).onClick(null, DialogInterface.BUTTON_POSITIVE);

        assertEquals("Y", AppPreferences.getInstance().getString("push", ""));
        assertTrue(screen.dialog.isShowing());
    }

    @Test
    public void laterLaunchesSkipTheConsentScreen() {
        // Marking the first visit done before the intro starts sends the retry step down the
        // later-launch branch.
        AppPreferences.getInstance().putBoolean("first_visit", false);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.retryRunnable.run();

        // No activity is started and the intro stays open, because the consent screen is skipped.
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertFalse(intro.isFinishing());
    }
}
