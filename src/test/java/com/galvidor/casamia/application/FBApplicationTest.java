/*
 * Checks what the application's onCreate has set up before any screen starts: the static instance,
 * the preference editor, and a ScreenReceiver registered for screen-off and close-system-dialogs
 * broadcasts. It also checks the push settings and the Kakao and Adjust configuration taken from
 * string resources. Finally it builds a plain Activity to show that the lifecycle tracker
 * registered in onCreate adds new screens to ContextProvider's list.
 */
package com.galvidor.casamia.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.galvidor.casamia.R;
import com.galvidor.casamia.view.MainActivity;
import com.kakao.ad.tracker.KakaoAdTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.push.task.AppPreferences;
import common.ContextProvider;
import push.PushConfig;
import push.PushConfigBuilder;
import receiver.ScreenReceiver;

/** The process start readies the activity tracker, preferences, push SDK and ad SDKs. */
@RunWith(RobolectricTestRunner.class)
public class FBApplicationTest {
    @Test
    public void onCreateSetsUpTheAppBeforeAnyScreen() {
        // Robolectric creates the application class named in the manifest, so this cast relies on
        // that class being FBApplication.
        FBApplication app = (FBApplication) RuntimeEnvironment.getApplication();
        assertSame(app, FBApplication.instance);
        assertNotNull(AppPreferences.getInstance().editor);
        // A single registered ScreenReceiver must have one filter holding both actions; two
        // receivers with one action each would fail this check.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(wrapper ->
                wrapper.broadcastReceiver instanceof ScreenReceiver
                        && wrapper.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF)
                        && wrapper.intentFilter.hasAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)));

        // The push key resource is empty, so it is not stored; the launch target is the main screen.
        assertNull(PushConfigBuilder.apiKey);
        assertEquals(MainActivity.class.getName(), PushConfig.settings.launchActivityName);
        assertEquals(app.getString(R.string.kakao_ad_track_id), KakaoAdTracker.getInstance().trackId);
        // Adjust is configured with the app token resource and the production environment.
        assertEquals(app.getString(R.string.adjust_app_token), Adjust.config.appToken);
        assertEquals(AdjustConfig.ENVIRONMENT_PRODUCTION, Adjust.config.environment);

        // The activity tracker registered here follows the screens that start.
        Activity screen = Robolectric.buildActivity(Activity.class).create().get();
        assertTrue(ContextProvider.getInstance().activities.contains(screen));
    }
}
