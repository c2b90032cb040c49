package com.galvidor.casamia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.galvidor.casamia.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import testsupport.RestStandIn;

/**
 * The launcher screen opens the intro over itself, and the intro's device, debugger and
 * signature checks refuse this build (no build is signed with app_hash): a toast, and the process
 * ends 2 s later. Which check refuses first depends on the machine (su present or not), so any of
 * the three toasts counts; the exit itself is not run, as it would end the test JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchGateTest {
    @Rule
    public final RestStandIn rest = new RestStandIn();

    @Test
    public void introRefusesThisBuildAndSchedulesTheExit() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ShadowActivity.IntentForResult intro = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(IntroActivity.class.getName(), intro.intent.getComponent().getClassName());
        assertEquals(500, intro.requestCode);
        assertTrue((intro.intent.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);

        IntroActivity introActivity = Robolectric.buildActivity(IntroActivity.class, intro.intent).create().get();
        assertTrue(Arrays.asList(main.getString(R.string.intro_not_support_device),
                main.getString(R.string.intro_not_support_debug), main.getString(R.string.intro_not_support_paid))
                .contains(ShadowToast.getTextOfLatestToast()));
        // Nothing behind the checks runs: no reload screen, no version request.
        assertNull(shadowOf(introActivity).getNextStartedActivityForResult());
        assertEquals(0, rest.server.requestCount());
        assertEquals(SystemClock.uptimeMillis() + 2000, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
    }
}
