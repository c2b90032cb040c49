/*
 * Turns the picture, large icon, title and summary into a NotificationCompat.BigPictureStyle when
 * the notification is built, passing on only the parts that were set.
 */
package compat;

import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.IconCompat;

public class BigPictureStyle extends NotificationStyle {
    public IconCompat picture;
    private Bitmap bigLargeIcon;
    private boolean bigLargeIconSet;

    /** The large icon while expanded; null hides it there. */
    public void setBigLargeIcon(Bitmap icon) {
        bigLargeIcon = icon;
        // The flag lets a null icon be passed on on purpose to hide the large icon when expanded,
        // while never calling this leaves the default.
        bigLargeIconSet = true;
    }

    @Override
    NotificationCompat.Style toCompat() {
        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        if (picture != null) {
            style.bigPicture(picture.getBitmap());
        }
        if (bigLargeIconSet) {
            style.bigLargeIcon(bigLargeIcon);
        }
        if (bigContentTitle != null) {
            style.setBigContentTitle(bigContentTitle);
        }
        if (summaryText != null) {
            style.setSummaryText(summaryText);
        }
        return style;
    }
}
