package compat;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/** Posts the Zalvitra notifications under the tag their cancel and dismiss calls name. */
public class NotificationSender {
    public static final String TAG = "push_notification_tag";
    private final NotificationManagerCompat manager;

    public NotificationSender(Context context) {
        this.manager = NotificationManagerCompat.from(context);
    }

    public void notify(int id, Notification notification) {
        manager.notify(TAG, id, notification);
    }
}
