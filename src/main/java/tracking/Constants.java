package tracking;

/** How many of the app's activities are started (on screen) now; ActivityTracker counts them. */
public final class Constants {
    public static int count;

    private Constants() {
    }
}
