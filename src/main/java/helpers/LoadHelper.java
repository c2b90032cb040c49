package helpers;

import android.content.Context;

import util.Checks;

/** The context check made before an image load. */
public final class LoadHelper {
    private LoadHelper() {
    }

    public static void checkNotNull(Context context, String message) {
        Checks.checkNotNull(context, message);
    }
}
