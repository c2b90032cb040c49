package listeners;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

import storage.LocalStore;

/** Records a failed task (kind 8: a dynamic link that could not be resolved) in the crash-log store. */
public final class FailureLogger implements OnFailureListener {
    public final int kind;

    public FailureLogger(int kind) {
        this.kind = kind;
    }

    @Override
    public void onFailure(Exception e) {
        Log.w("FailureLogger", "task " + kind + " failed", e);
        LocalStore.getInstance().record("failure " + kind, String.valueOf(e));
    }
}
