package settings;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.push2.PushSdk;
import prefs.PrefKeys;

/**
 * The notification settings the push SDK stored at init (icon, channel, accent colour, click
 * handling), read with a cache of what was found.
 */
public class NotificationDefaults {
    public static final String TAG = "ZalvitraSettings";
    /** Settings key of the large icon; the small icon's key is a string resource. */
    public static final String KEY_LARGE_ICON = "zalvitra_large_icon";

    public final Context context;
    public final Context appContext;
    public final Map<String, Object> cache = new HashMap<>();
    public final PrefKeys config;

    public NotificationDefaults(Context context) {
        this.context = context;
        this.appContext = context.getApplicationContext();
        this.config = new PrefKeys(appContext.getSharedPreferences(PushSdk.PREFS_NAME, Context.MODE_PRIVATE));
    }

    /** Resource id of the configured icon, kind 2 the small one and 1 the large one; 0 when none is found. */
    public int getIconResId(int kind) {
        String key = kind == 2 ? context.getString(com.galvidor.casamia.R.string.zalvitra_key_small_icon) : KEY_LARGE_ICON;
        Object cached = cache.get(key);
        if (cached instanceof Integer && (Integer) cached != 0) {
            return (Integer) cached;
        }
        String name = config.getString(key, null);
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        int id = appContext.getResources().getIdentifier(name, "drawable", appContext.getPackageName());
        // Only hits are kept: a miss under the small icon key is where the caller keeps the app icon.
        if (id != 0) {
            cache.put(key, id);
        }
        return id;
    }

    public int getIntOrDefault(int defaultValue, String key) {
        Object cached = cache.get(key);
        if (cached instanceof Integer) {
            return (Integer) cached;
        }
        if (!config.preferences.contains(key)) {
            return defaultValue;
        }
        int value = config.preferences.getInt(key, defaultValue);
        cache.put(key, value);
        return value;
    }

    public String getStringOrDefault(String key, String defaultValue) {
        return config.getString(key, defaultValue);
    }

    public boolean isEnabled(String key) {
        return config.preferences.getBoolean(key, false);
    }

    /** True when a launch activity is configured: clicks then open the app there. */
    public boolean isOpenInApp() {
        return !TextUtils.isEmpty(config.getString(PushSdk.KEY_LAUNCH_ACTIVITY, null));
    }
}
