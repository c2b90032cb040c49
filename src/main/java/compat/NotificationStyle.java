package compat;

import androidx.core.app.NotificationCompat;

/** An expanded notification layout, turned into the served style when the notification is built. */
public abstract class NotificationStyle {
    public CharSequence bigContentTitle;
    public CharSequence summaryText;

    abstract NotificationCompat.Style toCompat();
}
