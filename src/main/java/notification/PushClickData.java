package notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.galvidor.casamia.R;
import com.galvidor.casamia.module.fingerpush.manager.IntentService;

import util.StringChecks;

/**
 * Shows a push that arrives while the app is open as a dialog over the current activity: close
 * (read receipt only) or, when the push has a link, open it.
 */
public final class PushClickData implements Runnable {
    public final IntentService service;
    public final Activity activity;
    public final String title;
    public final String message;
    public final Bundle extras;
    public final String url;

    public PushClickData(IntentService service, Activity activity, String title, String message, Bundle extras, String url) {
        this.service = service;
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.extras = extras;
        this.url = url;
    }

    @Override
    public void run() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.push_dialog_close, new NotificationClickListener(this, 0));
        if (StringChecks.isValid(url)) {
            builder.setPositiveButton(R.string.push_dialog_open, new NotificationClickListener(this, 1));
        }
        builder.show();
    }
}
