package common;

import android.app.Activity;
import android.widget.Toast;

import com.galvidor.casamia.R;

/**
 * Back on a web screen with no page left to go back to: the first press only warns, a second one
 * within two seconds closes the screen.
 */
public final class WebState {
    static final long EXIT_WINDOW_MILLIS = 2000L;

    /** When back last warned, 0 before that. */
    public long time;
    public Activity activity;

    public void handleBackPress() {
        long now = System.currentTimeMillis();
        if (now > time + EXIT_WINDOW_MILLIS) {
            time = now;
            Toast.makeText(activity, R.string.back_press_exit, Toast.LENGTH_SHORT).show();
            return;
        }
        activity.finish();
    }
}
