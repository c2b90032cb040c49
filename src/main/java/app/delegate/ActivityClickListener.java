package app.delegate;

import android.app.Activity;
import android.view.View;

/**
 * A screen's button: mode 3 (the reload button) returns RESULT_OK with the screen's intent to its
 * caller, any other mode (a close button) just closes the screen.
 */
public final class ActivityClickListener implements View.OnClickListener {
    public final Activity activity;
    public final int mode;

    public ActivityClickListener(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        if (mode == 3) {
            // MainActivity's request 404 reloads only when the result carries data.
            activity.setResult(Activity.RESULT_OK, activity.getIntent());
        }
        activity.finish();
    }
}
