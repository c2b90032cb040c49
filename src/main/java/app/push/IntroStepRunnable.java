/*
 * Runnable bound to an IntroActivity whose mode picks one of two ways off the intro screen. Mode 0
 * moves on to PermissionActivity only on a first visit. Any other mode shuts down the whole app.
 */
package app.push;

import android.content.Intent;
import android.content.SharedPreferences;

import com.galvidor.casamia.view.IntroActivity;
import com.galvidor.casamia.view.PermissionActivity;

import app.push.task.AppPreferences;

public final class IntroStepRunnable implements Runnable {
    public final int mode;
    public final IntroActivity activity;

    public IntroStepRunnable(IntroActivity introActivity, int i) {
        this.mode = i;
        this.activity = introActivity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                AppPreferences appPreferences = AppPreferences.getInstance();
                SharedPreferences sharedPreferences2 = (SharedPreferences) appPreferences.preferences;
                // A missing preferences object counts as not a first visit, while an absent
                // "first_visit" key counts as one, so a fresh install defaults to true.
                boolean bIsFirstVisit = sharedPreferences2 != null && sharedPreferences2.getBoolean("first_visit", true);
                if (bIsFirstVisit) {
                    IntroActivity activity = this.activity;
                    activity.startActivity(new Intent(activity, PermissionActivity.class));
                    // Finishing right after startActivity takes the intro out of the back stack,
                    // so Back from the permission screen cannot return here.
                    activity.finish();
                }
                break;
            default:
                // finishAffinity closes this task's activities before System.exit(0) ends the
                // process.
                this.activity.finishAffinity();
                System.runFinalization();
                System.exit(0);
                break;
        }
    }
}
