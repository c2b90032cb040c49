package startup;

import com.galvidor.casamia.application.FBApplication;

import support.DefaultApp;

/** Sets up, at process start, the default app that the app's services are bound to. */
public final class AppInitializer {
    private AppInitializer() {
    }

    public static void init(FBApplication application) {
        DefaultApp.initialize(application);
    }
}
