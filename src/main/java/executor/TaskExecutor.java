/*
 * A ThreadPoolExecutor that only adds a name: sizes, keep-alive, queue and thread factory go
 * straight to the base pool, and LargeTaskExecutor builds on it.
 */
package executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The push SDK's task pool; name identifies it. */
public class TaskExecutor extends ThreadPoolExecutor {
    public final String name;

    public TaskExecutor(String name, int coreSize, int maxSize, long keepAlive, TimeUnit unit,
                        LinkedBlockingQueue<Runnable> queue, NamedThreadFactory threadFactory) {
        super(coreSize, maxSize, keepAlive, unit, queue, threadFactory);
        this.name = name;
    }
}
