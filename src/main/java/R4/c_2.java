package R4;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The options a permission request is built from: the activity and the permissions asked for.
 */
public final class c_2 {
    public Activity a;
    public final ArrayList<String> permissions = new ArrayList<>();

    public final void a(String[] permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
    }
}
