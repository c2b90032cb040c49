/*
 * Receives the outcome of the notification-permission request started by
 * PushPermissionClickListener. It mirrors the outcome into two stores: the PushSettings push flag
 * and the "push" preference as "Y" or "N". Either outcome then calls showPermissionDialog on the
 * host's activity, so the next dialog follows whether permission was granted or not.
 */
package app.push;

import com.galvidor.casamia.view.PermissionActivity;

import permission.PermissionCallback;
import notification.PushSettings;
import app.push.task.AppPreferences;
import util.AppConstants;

public final class PermissionResultCallback implements PermissionCallback {

    public final PushPermissionClickListener host;

    /**
     * The host supplies the PermissionActivity, which is read from it each time a callback fires.
     */
    public PermissionResultCallback(PushPermissionClickListener host) {
        this.host = host;
    }

    @Override
    public final void onGranted() {
        PushSettings pushSettings = PushSettings.instance;
        PermissionActivity activity = this.host.activity;
        pushSettings.setPushEnabled(activity.getApplicationContext(), true);
        // These "Y"/"N" values match what PushDialogClickListener writes for the same key on older
        // Android versions.
        AppPreferences.getInstance().putString("push", "Y");
        AppPreferences.getInstance().getString("push", "");
        int logLevel = AppConstants.logLevel;
        activity.showPermissionDialog();
    }

    @Override
    public final void onDenied() {
        PushSettings pushSettings = PushSettings.instance;
        PermissionActivity activity = this.host.activity;
        pushSettings.setPushEnabled(activity.getApplicationContext(), false);
        AppPreferences.getInstance().putString("push", "N");
        AppPreferences.getInstance().getString("push", "");
        int logLevel = AppConstants.logLevel;
        activity.showPermissionDialog();
    }
}
