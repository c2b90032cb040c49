/*
 * Dialog button handler whose action is fixed by the which value given at construction; the
 * pressed button argument is ignored. Values 0 and 1 treat target as a PermissionActivity and
 * record push as on or off, both in PushSettings and in the "push" preference. They then call
 * showPermissionDialog. Other values treat target as an Intent passed to FingerPushManager's
 * static field. PushPermissionClickListener creates the 0 and 1 instances for its allow and deny
 * buttons.
 */
package app.push;

import android.content.DialogInterface;
import android.content.Intent;

import com.fingerpush.android.FingerPushManager;
import com.galvidor.casamia.view.PermissionActivity;

import notification.PushSettings;
import app.push.task.AppPreferences;
import util.AppConstants;

public final class PushDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Its type depends on which: a PermissionActivity for 0 and 1, an Intent otherwise; a mismatch
     * throws ClassCastException in onClick.
     */
    public final Object target;
    public final int which;

    public PushDialogClickListener(Object target, int which) {
        this.which = which;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int button) {
        switch (this.which) {
            case 0:
                PushSettings pushSettings = PushSettings.instance;
                PermissionActivity permissionActivity = (PermissionActivity) this.target;

                // Same steps as PermissionResultCallback.onGranted, so both permission paths leave
                // the same stored state.
                pushSettings.setPushEnabled(permissionActivity.getApplicationContext(), true);
                AppPreferences.getInstance().putString("push", "Y");
                AppPreferences.getInstance().getString("push", "");
                int logLevel = AppConstants.logLevel;

                permissionActivity.showPermissionDialog();
                break;
            case 1:
                PushSettings pushSettings1 = PushSettings.instance;
                PermissionActivity permissionActivity1 = (PermissionActivity) this.target;

                // Mirrors PermissionResultCallback.onDenied: push off and "N".
                pushSettings1.setPushEnabled(permissionActivity1.getApplicationContext(), false);
                AppPreferences.getInstance().putString("push", "N");
                AppPreferences.getInstance().getString("push", "");
                int logLevel1 = AppConstants.logLevel;
                permissionActivity1.showPermissionDialog();
                break;
            default:
                FingerPushManager.b.startActivity((Intent) this.target);
                break;
        }
    }
}
