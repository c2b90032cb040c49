/*
 * Completion listener for an FCM token request. On success it saves the token twice: in
 * AppPreferences under fcm_token and in LocalStore as FCM Token. On failure it stores no token and
 * records the exception's text in LocalStore.
 */
package app.token;

import com.galvidor.casamia.view.MainActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.push.task.AppPreferences;
import storage.LocalStore;

/** Mode 3: keeps the FCM token that MainActivity asked for, or records why there is none. */
public final class ReportContext implements OnCompleteListener<String> {
    public final MainActivity activity;
    public final int mode;

    public ReportContext(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onComplete(Task<String> task) {
        if (!task.isSuccessful()) {
            // String.valueOf turns a missing exception into "null", so the record always has text.
            LocalStore.getInstance().record("FCM token failed", String.valueOf(task.getException()));
            return;
        }
        String token = task.getResult();
        AppPreferences.getInstance().putString("fcm_token", token);
        LocalStore.getInstance().put("FCM Token", token);
    }
}
