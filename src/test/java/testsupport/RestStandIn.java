package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

import app.push.task.AppPreferences;
import standin.AppRestServer;

/**
 * Runs the app's REST stand-in around each test, and starts each test with empty app preferences
 * (the preferences singleton outlives Robolectric's application between tests).
 */
public final class RestStandIn extends ExternalResource {
    public AppRestServer server;

    @Override
    protected void before() throws Throwable {
        AppPreferences preferences = AppPreferences.getInstance();
        if (preferences.editor != null) {
            preferences.editor.clear().commit();
        }
        server = AppRestServer.start();
    }

    @Override
    protected void after() {
        try {
            server.stop();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (answers arrive from other threads), or fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
