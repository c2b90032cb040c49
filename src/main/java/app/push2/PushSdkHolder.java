/*
 * Builds the single PushSdk instance once, when the class is initialized, wiring its executor and
 * the static event prefixes that the task classes prepend to event names.
 */
package app.push2;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import config.PoolConfig;
import core.BackgroundTaskKinds;
import executor.ErrorHandler;
import executor.LargeTaskExecutor;
import executor.NamedThreadFactory;
import executor.TaskExecutor;

public abstract class PushSdkHolder {
    public static final PushSdk instance;

    static {
        PushSdk pushSdk = new PushSdk();
        ErrorHandler errorHandler = new ErrorHandler();
        NamedThreadFactory threadFactory = new NamedThreadFactory();
        threadFactory.errorHandler = errorHandler;
        // One core thread, one maximum thread and an unbounded queue, so submitted tasks run one
        // at a time in submission order.
        pushSdk.executor = new TaskExecutor("identifier", 1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), threadFactory);
        new LargeTaskExecutor("identifier-large", 2, PoolConfig.MAX_POOL_SIZE, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), threadFactory);
        PushSdk.eventPrefix = BackgroundTaskKinds.SDK_PREFIX;
        PushSdk.pushEventPrefix = BackgroundTaskKinds.CAMPAIGN_PREFIX;
        instance = pushSdk;
    }
}
