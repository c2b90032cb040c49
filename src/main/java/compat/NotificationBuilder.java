package compat;

import android.app.Notification;
import android.content.Context;
import android.app.PendingIntent;

import androidx.core.app.NotificationCompat;

/**
 * A notification builder whose parts are set as fields; build() hands them to the served
 * NotificationCompat builder. {@link #notification} carries the icon, ticker, delete intent and
 * defaults.
 */
public class NotificationBuilder extends NotificationCompat.Builder {
    public final Notification notification = new Notification();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public CharSequence subText;
    public PendingIntent contentIntent;
    public String category;
    public int color;
    public int visibility;
    private NotificationStyle style;

    public NotificationBuilder(Context context, String channelId) {
        super(context, channelId);
    }

    /** Cuts text to the length a notification shows. */
    public static CharSequence limitLength(CharSequence text) {
        return limitCharSequenceLength(text);
    }

    @Override
    public NotificationCompat.Builder setContentText(CharSequence text) {
        contentText = limitLength(text);
        return this;
    }

    public void setStyle(NotificationStyle style) {
        this.style = style;
    }

    @Override
    public Notification build() {
        super.setContentText(contentText);
        setContentTitle(contentTitle);
        setSubText(subText);
        setContentIntent(contentIntent);
        setCategory(category);
        setColor(color);
        setVisibility(visibility);
        setSmallIcon(notification.icon);
        setTicker(notification.tickerText);
        setDeleteIntent(notification.deleteIntent);
        if (notification.defaults != 0) {
            setDefaults(notification.defaults);
        }
        if (style != null) {
            setStyle(style.toCompat());
        }
        return super.build();
    }
}
