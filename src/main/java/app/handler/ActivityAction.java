package app.handler;

import android.app.Activity;

import androidx.core.content.ContextCompat;

import app.push.task.AppPreferences;

/**
 * Answers a page's geolocation prompt when the permission request left some permissions denied:
 * location is allowed if the activity holds at least one permission of each group (coarse location
 * alone will do).
 */
public final class ActivityAction {
    public final AppPreferences prompt;
    public final Activity activity;
    public final String[][] groups;
    public final int mode;

    public ActivityAction(AppPreferences prompt, Activity activity, String[][] groups, int mode) {
        this.prompt = prompt;
        this.activity = activity;
        this.groups = groups;
        this.mode = mode;
    }

    public final void onDenied() {
        boolean granted = true;
        for (String[] group : this.groups) {
            boolean groupGranted = false;
            for (String permission : group) {
                groupGranted |= ContextCompat.checkSelfPermission(this.activity, permission) == 0;
            }
            granted &= groupGranted;
        }
        this.prompt.callback.invoke(this.prompt.origin, granted, false);
    }
}
