/*
 * Click handler for PermissionActivity buttons, chosen by mode. Mode 0 asks for notification
 * permission. On API 33 and later it uses the runtime POST_NOTIFICATIONS request, whose result
 * goes to PermissionResultCallback. On older versions it uses an in-app allow/deny dialog wired to
 * PushDialogClickListener. Mode 1 and every other mode switch event push on or off in three
 * places: PushSettings, applyPushPermission and the "event_push_enable" preference. They then
 * dismiss the activity's dialog.
 */
package app.push;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.galvidor.casamia.R;
import com.galvidor.casamia.view.PermissionActivity;

import alert.AlertParams;
import app.delegate.AlertDialogBuilder;
import notification.PushSettings;
import permission.PermissionRequest;
import app.push.task.AppPreferences;
import util.AppConstants;
import common.ContextProvider;

public final class PushPermissionClickListener implements View.OnClickListener {

    public final int mode;
    public final PermissionActivity activity;

    public PushPermissionClickListener(PermissionActivity permissionActivity, int mode) {
        this.mode = mode;
        this.activity = permissionActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                PushSettings pushSettings = PushSettings.instance;
                PermissionActivity activity = this.activity;
                // POST_NOTIFICATIONS is a runtime permission only from API 33, so earlier versions
                // get no system prompt and use the custom dialog instead.
                if (Build.VERSION.SDK_INT >= 33) {
                    PermissionRequest permissionRequest = new PermissionRequest();
                    // The callback is attached before request() so the result has a receiver; it
                    // reaches the activity through this listener's activity field.
                    permissionRequest.callback = new PermissionResultCallback(this);
                    permissionRequest.permissions = new String[] {"android.permission.POST_NOTIFICATIONS"};
                    permissionRequest.request();
                } else {
                    activity.getString(R.string.notification_permission_title);
                    PushDialogClickListener positiveClickListener = new PushDialogClickListener(activity, 0);
                    PushDialogClickListener negativeClickListener = new PushDialogClickListener(activity, 1);
                    // Built from the ContextProvider context rather than from activity, so showing
                    // it depends on that context being able to host a dialog window.
                    Context context = ContextProvider.getInstance().getContext();
                    AlertDialogBuilder builder = new AlertDialogBuilder(context);
                    AlertParams params = builder.params;
                    // The title is a fixed literal, while the message and button labels come from
                    // string resources.
                    params.title = "'Sample App' 에서 알림을 보내고자 합니다.";
                    params.message = context.getString(R.string.notification_permission_message);
                    builder.setPositiveButton(context.getString(R.string.notification_permission_allow), positiveClickListener);
                    builder.setNegativeButton(context.getString(R.string.notification_permission_deny), negativeClickListener);
                    builder.create().show();
                }
                break;
            case 1:
                pushSettings = PushSettings.instance;
                activity = this.activity;

                pushSettings.setEventPushEnabled(activity.getApplicationContext(), true);
                // applyPushPermission takes "1" for on and "0" for off, while the local preference
                // stores "Y" or "N".
                PermissionActivity.applyPushPermission(activity, "1");

                AppPreferences.getInstance().putString("event_push_enable", "Y");
                AppPreferences.getInstance().getString("push", "");
                int logLevel = AppConstants.logLevel;
                // activity.dialog must be non-null here, so these modes expect the permission
                // dialog to exist.
                activity.dialog.dismiss();
                break;
            default:
                pushSettings = PushSettings.instance;
                activity = this.activity;

                pushSettings.setEventPushEnabled(activity.getApplicationContext(), false);
                PermissionActivity.applyPushPermission(activity, "0");
                AppPreferences.getInstance().putString("event_push_enable", "N");
                AppPreferences.getInstance().getString("push", "");
                int logLevel1 = AppConstants.logLevel;
                activity.dialog.dismiss();
                break;
        }
    }
}
