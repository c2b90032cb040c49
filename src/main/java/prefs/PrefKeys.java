package prefs;

import android.content.SharedPreferences;

/**
 * The push SDK's stored values: their keys and a reader over the SDK's preferences. Some keys
 * stand under two names because callers read one value under each.
 */
public final class PrefKeys {
    public static final String KEY_SESSION_ID = "session_id";
    /** Holds {"memberId": ...} of the logged-in member. */
    public static final String KEY_MEMBER = "member";
    /** The delivered campaigns not yet opened, as a JSON array. */
    public static final String KEY_CAMPAIGNS = "campaigns";
    public static final String KEY_REQUEST_CONFIG = "request_config";
    public static final String KEY_WEB_VALUES = "web_values";
    public static final String KEY_WEB_LOG_SENT = "web_log_sent";
    /** The web values are what the request config is built from (ContactUpdateTask stores them, then applies them). */
    public static final String KEY_CONFIG = KEY_WEB_VALUES;
    public static final String KEY_DEVICE_ID = "device_id";

    // Names BackgroundTask's indirect-open report reads: the same values as the tasks read above,
    // in the same places of the payload.
    public static final String SERVICE_KEY = KEY_SESSION_ID;
    public static final String SERVER_URL = KEY_MEMBER;
    public static final String CONFIG = KEY_REQUEST_CONFIG;
    public static final String CAMPAIGN_LIST = KEY_CAMPAIGNS;

    public final SharedPreferences preferences;

    public PrefKeys(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static void putString(SharedPreferences.Editor editor, String key, String value) {
        editor.putString(key, value);
    }
}
