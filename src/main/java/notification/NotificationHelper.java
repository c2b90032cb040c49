/*
 * Static one-line wrappers over platform APIs: creating and looking up notification channels under
 * fixed ids, plus unrelated date, duration and canvas helpers. The create methods only build
 * objects. A channel must still be registered with NotificationManager before the matching get
 * method can find it, and those lookups return null for an unknown id. NotificationChannel and
 * Canvas.clipOutRect need API level 26.
 */
package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Canvas;
import android.graphics.RectF;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public abstract class NotificationHelper {
    /**
     * Uses the same id as getFcmFallbackChannel, so once registered this is the channel that
     * lookup returns.
     */
    public static NotificationChannel createFcmFallbackChannel(String name) {
        return new NotificationChannel("fcm_fallback_notification_channel", name, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static NotificationChannel getAvailabilityChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("com.google.android.gms.availability");
    }

    /**
     * High importance, unlike the fallback and app channels, which use the default level.
     */
    public static NotificationChannel createAvailabilityChannel(String name) {
        return new NotificationChannel("com.google.android.gms.availability", name, NotificationManager.IMPORTANCE_HIGH);
    }

    /**
     * The caller picks the importance, for example NotificationManager.IMPORTANCE_LOW, for the id
     * shared with getDefaultChannel and deleteDefaultChannel.
     */
    public static NotificationChannel createDefaultChannel(int importance, String name) {
        return new NotificationChannel("default_notification_channel", name, importance);
    }

    public static NotificationChannel getFcmFallbackChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("fcm_fallback_notification_channel");
    }

    /**
     * The caller's id is used unchanged, with a fixed display name and default importance.
     */
    public static NotificationChannel createAppChannel(String channelId) {
        return new NotificationChannel(
                channelId,
                "Home Store",
                NotificationManager.IMPORTANCE_DEFAULT
        );
    }

    public static String formatIsoDate(LocalDateTime localDateTime) {
        // Keeps only year, month and day in ISO form yyyy-MM-dd; the time of day is dropped.
        return localDateTime.format(DateTimeFormatter.ISO_LOCAL_DATE);
    }

    public static Duration getHalfHourDuration() {
        // Thirty minutes, which is 1800 seconds.
        return Duration.ofMinutes(30L);
    }

    public static OffsetDateTime toUtcOffsetDateTime(Instant instant) {
        // Same instant, expressed at offset zero.
        return instant.atOffset(ZoneOffset.UTC);
    }

    public static void deleteDefaultChannel(NotificationManager notificationManager) {
        // Deleting by this id leaves channels under the other ids untouched.
        notificationManager.deleteNotificationChannel("default_notification_channel");
    }

    public static void clipOutRect(Canvas canvas, RectF rectF) {
        // Later drawing on the canvas skips the area inside rectF until the clip is restored.
        canvas.clipOutRect(rectF);
    }

    public static NotificationChannel getDefaultChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("default_notification_channel");
    }
}
