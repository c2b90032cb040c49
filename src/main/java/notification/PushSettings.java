package notification;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.fingerpush.android.FingerPushManager;

import app.push.BaseWebActivity;
import app.push.task.AppPreferences;

/**
 * The user's two push switches, "activity" (app push) and "ad_activity" (event and advertising
 * push): each is handed to the push SDK and shown on the web screen's page. The app's preferences
 * ("push", "event_push_enable") hold the choices.
 */
public final class PushSettings {
    public static final PushSettings instance = new PushSettings();

    /** The web screen whose page shows the switches, unless a screen asks itself; BaseWebActivity sets it. */
    public BaseWebActivity activity;

    public void setPushEnabled(Context context, boolean enabled) {
        FingerPushManager.getInstance(context).setPushEnable(enabled, null);
        BaseWebActivity page = context instanceof BaseWebActivity ? (BaseWebActivity) context : activity;
        if (page != null) {
            page.runOnUiThread(() -> page.setPushEnabled(enabled));
        }
    }

    public void setEventPushEnabled(Context context, boolean enabled) {
        FingerPushManager.getInstance(context).setAdvertisePushEnable(enabled, null);
        BaseWebActivity page = context instanceof BaseWebActivity ? (BaseWebActivity) context : activity;
        if (page != null) {
            page.runOnUiThread(() -> page.setEventPushEnabled(enabled));
        }
    }

    /** The system's notification settings of the app, where the user decides for themselves. */
    public void openSettings(BaseWebActivity activity, String kind) {
        activity.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName()));
    }

    /** Tells the screen's page the stored choice of this kind. */
    public void sendEvent(BaseWebActivity activity, String kind) {
        boolean enabled = isEnabled(kind);
        activity.runOnUiThread(() -> activity.setPushFlag(kind, enabled));
    }

    /** After the push identity changed: hands the stored choice of this kind to the SDK again. */
    public void update(BaseWebActivity activity, String kind) {
        if ("activity".equals(kind)) {
            setPushEnabled(activity, isEnabled(kind));
        } else {
            setEventPushEnabled(activity, isEnabled(kind));
        }
    }

    private static boolean isEnabled(String kind) {
        String key = "activity".equals(kind) ? "push" : "event_push_enable";
        return "Y".equals(AppPreferences.getInstance().getString(key, "N"));
    }
}
