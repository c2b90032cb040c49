package tracking;

/** How many of the app's activities are started (on screen) now; ActivityTracker counts them. */
public final class StartedActivities {
    public static int count;

    private StartedActivities() {
    }
}
