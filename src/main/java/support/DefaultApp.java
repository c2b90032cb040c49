package support;

import android.content.Context;

/** The app that the services (dynamic links) are bound to; AppInitializer sets it up at start. */
public final class DefaultApp {
    private static DefaultApp instance;

    public final Context context;

    private DefaultApp(Context context) {
        this.context = context;
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new DefaultApp(context.getApplicationContext());
        }
    }

    public static synchronized DefaultApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default app is not initialized: AppInitializer.init runs in FBApplication.onCreate");
        }
        return instance;
    }
}
