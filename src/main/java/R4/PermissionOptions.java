package R4;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The options a permission request is built from: the activity and the permissions asked for.
 */
public final class PermissionOptions {
    public Activity activity;
    public final ArrayList<String> permissions = new ArrayList<>();

    public final void addPermissions(String[] permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
    }
}
