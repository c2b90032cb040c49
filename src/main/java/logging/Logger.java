/*
 * Static logging front end: every level method funnels into write, which drops anything below the
 * shared level and otherwise prints through Log.println, adding the stack trace when a Throwable
 * is given.
 */
package logging;

import android.util.Log;

/** Log helper of the push code: writes to logcat at or above {@link #level}. */
public final class Logger {
    /** Lowest priority written (android.util.Log constants); the application lowers it to 2. */
    public static int level = Log.INFO;

    private Logger() {
    }

    public static String tagOf(Class<?> type) {
        return type.getSimpleName();
    }

    public static void verbose(String tag, String message) {
        write(Log.VERBOSE, tag, message, null);
    }

    public static void debug(String tag, String message) {
        write(Log.DEBUG, tag, message, null);
    }

    public static void info(String tag, String message) {
        write(Log.INFO, tag, message, null);
    }

    public static void warn(String tag, String message) {
        write(Log.WARN, tag, message, null);
    }

    public static void warning(String tag, String message) {
        warn(tag, message);
    }

    public static void e(String tag, String message) {
        write(Log.ERROR, tag, message, null);
    }

    public static void error(String tag, String message, Throwable error) {
        write(Log.ERROR, tag, message, error);
    }

    /**
     * Same as the other error overload with the arguments reordered, so either call shape reaches
     * write.
     */
    public static void error(Throwable error, String tag, String message) {
        write(Log.ERROR, tag, message, error);
    }

    private static void write(int priority, String tag, String message, Throwable error) {
        // Android priorities rise from VERBOSE (2) to ERROR (6); with level at INFO (4), a debug
        // call at 3 returns here while warn at 5 prints.
        if (priority < level) {
            return;
        }
        // A null message prints as "null" either way; with an error, the stack trace follows on a
        // new line.
        String text = error == null ? String.valueOf(message) : message + "\n" + Log.getStackTraceString(error);
        Log.println(priority, tag, text);
    }
}
