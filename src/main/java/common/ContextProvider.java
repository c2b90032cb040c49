package common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Follows the app's activities (registered by FBApplication): which are alive, in the order they
 * were created, and which was resumed last.
 */
public class ContextProvider implements Application.ActivityLifecycleCallbacks {
    public static ContextProvider instance;

    public final int mode;
    public ArrayList<Activity> activities = new ArrayList<>();
    private Activity currentActivity;
    private Context applicationContext;

    public ContextProvider(int mode) {
        this.mode = mode;
    }

    public static ContextProvider getInstance() {
        return instance;
    }

    /** The activity resumed last that is still alive, or null. */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** The current activity, else the application. */
    public Context getContext() {
        return currentActivity != null ? currentActivity : applicationContext;
    }

    /** Closes every activity of the app. */
    public void exitApp() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        applicationContext = activity.getApplicationContext();
        activities.add(activity);
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
        if (currentActivity == activity) {
            currentActivity = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }
}
