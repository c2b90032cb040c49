package loading;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/** The result of an image load started on a background thread; get() waits for it. */
public class LoadFuture {
    public Future<?> target;

    public Object get() throws ExecutionException, InterruptedException {
        if (target == null) {
            throw new ExecutionException(new IllegalStateException("No load was started"));
        }
        return target.get();
    }
}
