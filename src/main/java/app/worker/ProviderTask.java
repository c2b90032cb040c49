package app.worker;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.galvidor.casamia.view.IntroActivity;

import java.util.ArrayList;

import common.ContextProvider;

/** Mode 4, once the main page has loaded: closes the intro screen that covers it. */
public final class ProviderTask implements Runnable {
    public final ContextProvider provider;
    public final int mode;

    public ProviderTask(ContextProvider provider, int mode) {
        this.provider = provider;
        this.mode = mode;
    }

    @Override
    public void run() {
        // Started on its own thread; the activity list and finish belong to the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Activity activity : new ArrayList<>(provider.activities)) {
                if (activity instanceof IntroActivity) {
                    activity.finish();
                }
            }
        });
    }
}
