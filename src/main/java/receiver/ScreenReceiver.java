package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvidor.casamia.application.FBApplication;

/**
 * Screen off or the home key (CLOSE_SYSTEM_DIALOGS): the app is no longer in front, so pushes
 * that arrive now go to the notification bar instead of an in-app dialog.
 */
public final class ScreenReceiver extends BroadcastReceiver {
    /** Which registration made it (0: through ContextHelper, 1: plain); both work alike. */
    public final int mode;

    public ScreenReceiver(int mode) {
        this.mode = mode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        FBApplication.initialized = false;
    }
}
