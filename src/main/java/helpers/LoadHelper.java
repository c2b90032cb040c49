package helpers;

import android.content.Context;

import java.util.concurrent.Executor;

import util.Checks;

/** Image-load helpers: the context check and an executor that runs callbacks on the calling thread. */
public final class LoadHelper {
    public static final Executor directExecutor = Runnable::run;

    private LoadHelper() {
    }

    public static void checkNotNull(Context context, String message) {
        Checks.checkNotNull(context, message);
    }
}
