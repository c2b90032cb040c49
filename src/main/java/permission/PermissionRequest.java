/*
 * Checks runtime permissions against the activity ContextProvider reports as current and then
 * answers the callback. Callers must set callback and permissions before request. The answer comes
 * at once when there is no activity, when every permission is already held, or when the activity
 * is not a ComponentActivity; otherwise a one-off launcher asks the user and its result decides.
 */
package permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import common.ContextProvider;

/**
 * Asks for runtime permissions on the current screen and answers the callback: granted only when
 * every permission is.
 */
public class PermissionRequest {
    /**
     * Gives each registration its own key, so two requests pending at once do not replace each
     * other in the registry.
     */
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    public PermissionCallback callback;
    public String[] permissions;

    public void request() {
        Activity activity = ContextProvider.getInstance().getCurrentActivity();
        if (activity == null) {
            callback.onDenied();
            return;
        }
        // Starts true and ANDs in each check, so an empty permissions array counts as all granted.
        boolean allGranted = true;
        for (String permission : permissions) {
            allGranted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (allGranted) {
            callback.onGranted();
            return;
        }
        if (!(activity instanceof ComponentActivity)) {
            callback.onDenied();
            return;
        }
        // Registered without a lifecycle, so it must unregister itself once answered.
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        // The lambda reads launcher[0], which is filled only once register returns; the array lets
        // the callback reach its own launcher.
        launcher[0] = ((ComponentActivity) activity).getActivityResultRegistry().register(
                "permission_rq#" + NEXT_KEY.getAndIncrement(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                (Map<String, Boolean> result) -> {
                    launcher[0].unregister();
                    // An empty result map counts as denied, as does any single false.
                    if (!result.isEmpty() && !result.containsValue(false)) {
                        callback.onGranted();
                    } else {
                        callback.onDenied();
                    }
                });
        launcher[0].launch(permissions);
    }
}
