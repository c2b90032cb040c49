package tracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.galvidor.casamia.application.FBApplication;

/**
 * Whether the app is in front: a resumed activity puts it there (FBApplication.initialized), the
 * last stopped one takes it away. Constants.count counts the started activities.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public static final ActivityTracker instance = new ActivityTracker();

    private ActivityTracker() {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Constants.count++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        FBApplication.initialized = true;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--Constants.count <= 0) {
            Constants.count = 0;
            FBApplication.initialized = false;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
