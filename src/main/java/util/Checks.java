package util;

import android.content.Context;

public final class Checks {
    private Checks() {
    }

    /** Throws with the given message when there is no context to start a load on. */
    public static void checkNotNull(Context context, String message) {
        if (context == null) {
            throw new NullPointerException(message);
        }
    }
}
