/*
 * A singleton that holds no state of its own and forwards the top-activity lookup and app exit to
 * ContextProvider.
 */
package util;

import android.app.Activity;

import common.ContextProvider;

/** The app's open activities, as ContextProvider follows them. */
public final class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public Activity getTopActivity() {
        return ContextProvider.getInstance().getCurrentActivity();
    }

    /**
     * No activity is finished here; the exit is whatever ContextProvider.exitApp does.
     */
    public void finishAll() {
        ContextProvider.getInstance().exitApp();
    }
}
