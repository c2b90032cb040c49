package util;

import android.util.Log;

/**
 * Thresholds the app's classes read before they log (android.util.Log levels), under every name
 * the callers use. At WARN, the debug and info output stays off.
 */
public final class AppConstants {
    public static final int logLevel = Log.WARN;
    public static final int LOG_LEVEL = Log.WARN;
    public static final int logMode = Log.WARN;
    public static final int debugLevel = Log.WARN;
    public static final int mode = Log.WARN;
    public static final int CODE = Log.WARN;
    public static final int code = Log.WARN;

    private AppConstants() {
    }
}
