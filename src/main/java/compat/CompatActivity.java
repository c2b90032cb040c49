package compat;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultRegistry;
import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the web screens. activityResultRegistry and nextLocalRequestCode are the activity's own
 * result registry and request counter, the pair registerForActivityResult uses.
 */
public class CompatActivity extends AppCompatActivity {
    public final ActivityResultRegistry activityResultRegistry = getActivityResultRegistry();
    public final AtomicInteger nextLocalRequestCode = ownRequestCounter();

    private AtomicInteger ownRequestCounter() {
        try {
            Field counter = ComponentActivity.class.getDeclaredField("mNextLocalRequestCode");
            counter.setAccessible(true);
            return (AtomicInteger) counter.get(this);
        } catch (ReflectiveOperationException e) {
            return new AtomicInteger();
        }
    }
}
