package actions;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.push2.PushDeliveryTask;
import app.push2.PushSdk;
import app.push2.PushSdkHolder;
import compat.NotificationSender;
import io.zalvitra.message.ZalvitraFirebaseReceiver;
import settings.NotificationDefaults;

/** What a Zalvitra notification does when it arrives, is tapped or is dismissed. */
public final class PushActionHelper {
    public static final String TAG = "ZalvitraPushAction";

    private PushActionHelper() {
    }

    /**
     * The intents a tap starts: the configured launch activity (else the app's launcher) with the
     * push extras, and the push's link ("url_link") as its data when there is one.
     */
    public static Intent[] buildActivityIntents(NotificationDefaults defaults, Context context, Bundle extras) {
        String activity = defaults.config.getString(PushSdk.KEY_LAUNCH_ACTIVITY, null);
        Intent intent;
        if (!TextUtils.isEmpty(activity)) {
            intent = new Intent().setComponent(new ComponentName(context.getPackageName(), activity));
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) {
                intent = new Intent();
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (extras != null) {
            intent.putExtras(extras);
            String link = extras.getString("url_link");
            if (!TextUtils.isEmpty(link)) {
                intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
            }
        }
        return new Intent[]{intent};
    }

    /** A broadcast back to the Zalvitra receiver with the push extras. */
    public static PendingIntent buildBroadcastIntent(Context context, String action, Bundle extras) {
        Intent intent = new Intent(action).setClass(context, ZalvitraFirebaseReceiver.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        int requestCode = (action + intent.getExtras()).hashCode();
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void dismissNotification(Context context, int notificationId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(NotificationSender.TAG, notificationId);
    }

    /** Opens the app for a tapped push: in the launch activity, or at its link, or at the launcher. */
    public static void handleClick(Context context, Intent intent, boolean openInApp) {
        Bundle extras = intent.getExtras();
        String link = extras == null ? null : extras.getString("url_link");
        Intent target;
        if (openInApp || TextUtils.isEmpty(link)) {
            target = buildActivityIntents(new NotificationDefaults(context), context, extras)[0];
        } else {
            target = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(target);
    }

    /** Reports a delivered push (its campaign id, title and body extras) to the push server. */
    public static void recordDelivery(Context context, Bundle extras) {
        if (extras == null) {
            return;
        }
        String campaignId = extras.getString(context.getString(com.galvidor.casamia.R.string.zalvitra_extra_campaign_id));
        if (TextUtils.isEmpty(campaignId)) {
            return;
        }
        String title = extras.getString(context.getString(com.galvidor.casamia.R.string.zalvitra_extra_title));
        String body = extras.getString(context.getString(com.galvidor.casamia.R.string.zalvitra_extra_body));
        PushSdk sdk = PushSdkHolder.instance;
        sdk.executor.execute(new PushDeliveryTask(sdk, campaignId, title, body, extras.getString("url_link")));
    }

    /** Tells the app (its own package only) that a push was opened or deleted: action is package + suffix. */
    public static void sendPushBroadcast(Context context, String suffix, Bundle extras) {
        Intent intent = new Intent(context.getPackageName() + suffix).setPackage(context.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.sendBroadcast(intent);
    }
}
