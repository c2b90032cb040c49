package app.push.task;

import android.content.SharedPreferences;
import android.webkit.GeolocationPermissions;

/**
 * The app's preferences (the "Guud" file, bound by FBApplication), read and written by key. The
 * same class also carries one web page's pending geolocation question: the callback to answer and
 * the page's origin.
 */
public final class AppPreferences {
    private static final AppPreferences INSTANCE = new AppPreferences(0, null, null);

    public SharedPreferences sharedPreferences;
    public SharedPreferences prefs;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    public final int mode;
    public final GeolocationPermissions.Callback callback;
    public final String origin;

    public AppPreferences(int mode, GeolocationPermissions.Callback callback, String origin) {
        this.mode = mode;
        this.callback = callback;
        this.origin = origin;
    }

    public static AppPreferences getInstance() {
        return INSTANCE;
    }

    public String getString(String key, String defaultValue) {
        return sharedPreferences != null ? sharedPreferences.getString(key, defaultValue) : defaultValue;
    }

    public void putString(String key, String value) {
        if (editor != null) {
            editor.putString(key, value).apply();
        }
    }

    public void putBoolean(String key, boolean value) {
        if (editor != null) {
            editor.putBoolean(key, value).apply();
        }
    }

    /**
     * How long MainActivity.onResume waits before it opens the stored app link: 0 (a link that came
     * with the launch) leaves it to the web view's first page start.
     */
    public void setAppLinkDelay(int delayMillis) {
        if (editor != null) {
            editor.putInt("applink_delay", delayMillis).apply();
        }
    }
}
