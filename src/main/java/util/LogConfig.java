package util;

import android.util.Log;

/** The level below which the web screens log nothing (android.util.Log levels). */
public final class LogConfig {
    public static final int level = Log.WARN;

    private LogConfig() {
    }
}
