package actions;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import compat.NotificationBuilder;
import io.zalvitra.message.ZalvitraFirebaseReceiver;

/**
 * The action buttons of a Zalvitra push. Action i is described by the extras "pa_type_tp" + i
 * ("pa_uri", "pa_open" or "pa_none"), "pa_title_tp" + i, "pa_id_tp" + i and "pa_uri_tp" + i.
 */
public final class PushActionsBuilder {
    public static final String TAG = "ZalvitraPushActions";

    private PushActionsBuilder() {
    }

    public static String getActionValue(int index, Bundle extras, String key) {
        return extras.getString(key + index);
    }

    /** Adds action index; its tap comes back to the receiver as PUSH_ACTION_CLICKED. */
    public static void addAction(Context context, NotificationBuilder builder, Bundle extras, int index) {
        Intent intent = new Intent("io.zalvitra.action.PUSH_ACTION_CLICKED").setClass(context, ZalvitraFirebaseReceiver.class);
        intent.putExtras(extras);
        intent.putExtra("push_action_type", getActionValue(index, extras, "pa_type_tp"));
        intent.putExtra("push_action_id", getActionValue(index, extras, "pa_id_tp"));
        String uri = getActionValue(index, extras, "pa_uri_tp");
        if (uri != null) {
            intent.putExtra("push_action_uri", uri);
        }
        intent.putExtra("nid", notificationId(extras));
        intent.putExtra("cid", extras.getString(context.getString(com.galvidor.casamia.R.string.zalvitra_extra_campaign_id)));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId(extras) * 31 + index, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(0, getActionValue(index, extras, "pa_title_tp"), pendingIntent);
    }

    /** The id the receiver posts the push under: "n", else the hash of title and body. */
    private static int notificationId(Bundle extras) {
        try {
            if (extras.containsKey("n")) {
                return Integer.parseInt(extras.getString("n"));
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        return (extras.getString("title", "") + extras.getString("body", "")).hashCode();
    }
}
