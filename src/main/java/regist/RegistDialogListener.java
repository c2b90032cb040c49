/*
 * One dialog click listener whose action is picked by role, with the owner kept as Object and cast
 * back in onClick. Nothing ties the constructor used to the role, so each role must get its
 * matching owner: 1 a ReloadTask, 2 a MainActivity, 3 a StepCheckCallback, any other a
 * RegistStepCallback; a mismatch fails with a ClassCastException on click.
 */
package regist;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.galvidor.casamia.view.MainActivity;

import app.push.BaseWebActivity;
import app.push.RegistStepCallback;
import app.push.ReloadTask;
import app.push.StepCheckCallback;

/**
 * The confirm button of several dialogs; the role says which: 1 opens the app's system settings
 * (the contacts permission), 2 deletes the cached web data, 3 and 4 close the registration screen
 * (already registered, registered now).
 */
public final class RegistDialogListener implements DialogInterface.OnClickListener {
    public final Object owner;
    public final int role;

    public RegistDialogListener(ReloadTask owner, int role) {
        // The cast to Object selects the private constructor instead of calling this one again.
        this((Object) owner, role);
    }

    public RegistDialogListener(MainActivity owner, int role) {
        this((Object) owner, role);
    }

    public RegistDialogListener(StepCheckCallback owner, int role) {
        this((Object) owner, role);
    }

    public RegistDialogListener(RegistStepCallback owner, int role) {
        this((Object) owner, role);
    }

    private RegistDialogListener(Object owner, int role) {
        this.owner = owner;
        this.role = role;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismisses first, so the dialog closes whatever the role.
        dialog.dismiss();
        switch (role) {
            case 1:
                BaseWebActivity activity = ((ReloadTask) owner).activity;
                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null)));
                break;
            case 2:
                MainActivity main = (MainActivity) owner;
                main.getWebView().clearCache(true);
                // Besides clearing the WebView cache, the app's whole cache directory is deleted.
                BaseWebActivity.deleteRecursive(main.getCacheDir());
                break;
            case 3:
                ((StepCheckCallback) owner).activity.finish();
                break;
            // Role 4 and any other unlisted value land here, and all of them expect a
            // RegistStepCallback owner.
            default:
                ((RegistStepCallback) owner).activity.finish();
                break;
        }
    }
}
