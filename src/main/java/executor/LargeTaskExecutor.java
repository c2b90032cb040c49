package executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The pool for larger push SDK work; its core threads time out when idle. */
public class LargeTaskExecutor extends TaskExecutor {
    public LargeTaskExecutor(String name, int coreSize, int maxSize, long keepAlive, TimeUnit unit,
                             LinkedBlockingQueue<Runnable> queue, NamedThreadFactory threadFactory) {
        super(name, coreSize, maxSize, keepAlive, unit, queue, threadFactory);
        allowCoreThreadTimeOut(true);
    }
}
