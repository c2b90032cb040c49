/*
 * Makes the pool's threads as daemons, so they never keep the process alive on their own.
 */
package executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Background threads named push-sdk-N, handing their errors to errorHandler. */
public class NamedThreadFactory implements ThreadFactory {
    public ErrorHandler errorHandler;
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public Thread newThread(Runnable runnable) {
        // incrementAndGet numbers the first thread 1 and keeps numbers distinct when threads are
        // made at once.
        Thread thread = new Thread(runnable, "push-sdk-" + count.incrementAndGet());
        thread.setDaemon(true);
        // Only threads made after errorHandler is set get it.
        if (errorHandler != null) {
            thread.setUncaughtExceptionHandler(errorHandler);
        }
        return thread;
    }
}
