/*
 * A long-text expanded layout: toCompat always passes bigText, even when it is null, but passes
 * the title and summary only when they were set.
 */
package compat;

import androidx.core.app.NotificationCompat;

public class BigTextStyle extends NotificationStyle {
    public CharSequence bigText;

    @Override
    NotificationCompat.Style toCompat() {
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(bigText);
        if (bigContentTitle != null) {
            style.setBigContentTitle(bigContentTitle);
        }
        if (summaryText != null) {
            style.setSummaryText(summaryText);
        }
        return style;
    }
}
