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
 * A permission request. The caller sets the activity (a and d, the same one), the result actions
 * (b when every permission is granted, c when some stay denied), the permissions (e) and those not
 * granted yet (f), then calls i() when f is empty or a() to ask the user for f.
 */
public final class b_2 {
    public static final AtomicInteger nextRequest = new AtomicInteger();
    public Activity a;
    public ResultAction b;
    public ActivityAction c;
    public Activity d;
    public ArrayList e;
    public ArrayList f;

    public final void a() {
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = ((ComponentActivity) this.a).getActivityResultRegistry().register("permission_rq#" + nextRequest.getAndIncrement(),
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> granted) -> {
                    launcher[0].unregister();
                    if (!granted.isEmpty() && !granted.containsValue(false)) {
                        this.b.onResult(true);
                    } else {
                        this.c.onDenied();
                    }
                });
        launcher[0].launch((String[]) this.f.toArray(new String[0]));
    }

    public final void i() {
        this.b.onResult(true);
    }
}
