package R4;

import android.app.Activity;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.action.ResultAction;
import app.handler.ActivityAction;

/**
 * The location permission request behind a page's geolocation prompt. The caller sets the activity
 * (activity and owner, the same one), the result actions (grantedAction when every permission is
 * granted, deniedAction when some stay denied), the permissions and those not granted yet
 * (missing), then calls reportGranted() when missing is empty or askUser() to ask the user for them.
 */
public final class GeolocationPermissionRequest {
    public static final AtomicInteger nextRequest = new AtomicInteger();
    public Activity activity;
    public ResultAction grantedAction;
    public ActivityAction deniedAction;
    public Activity owner;
    public ArrayList permissions;
    public ArrayList missing;

    public final void askUser() {
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = ((ComponentActivity) this.activity).getActivityResultRegistry().register("permission_rq#" + nextRequest.getAndIncrement(),
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> granted) -> {
                    launcher[0].unregister();
                    if (!granted.isEmpty() && !granted.containsValue(false)) {
                        this.grantedAction.onResult(true);
                    } else {
                        this.deniedAction.onDenied();
                    }
                });
        launcher[0].launch((String[]) this.missing.toArray(new String[0]));
    }

    public final void reportGranted() {
        this.grantedAction.onResult(true);
    }
}
