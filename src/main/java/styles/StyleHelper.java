/*
 * Copies a push's expanded title and text onto a big-picture notification style, each shortened
 * first by NotificationBuilder.limitLength.
 */
package styles;

import android.os.Bundle;

import compat.BigPictureStyle;
import compat.NotificationBuilder;

public final class StyleHelper {
    public static final String TAG = "ZalvitraStyle";

    private StyleHelper() {
    }

    /** Puts the push's expanded title ("b_title") and text ("b_body") on a picture style. */
    public static void applyExtras(BigPictureStyle style, Bundle extras) {
        String title = extras.getString("b_title");
        String body = extras.getString("b_body");
        // A missing key leaves that style field untouched, so only the values that are present
        // overwrite.
        if (title != null) {
            style.bigContentTitle = NotificationBuilder.limitLength(title);
        }
        if (body != null) {
            style.summaryText = NotificationBuilder.limitLength(body);
        }
    }
}
