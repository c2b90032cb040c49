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
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        LinkedBlockingQueue queue = new LinkedBlockingQueue<>();
        pushSdk.executor = new TaskExecutor("identifier", 1, 1, 0L, timeUnit, queue, threadFactory);
        int maxPoolSize = PoolConfig.MAX_POOL_SIZE;
        TimeUnit timeUnit2 = TimeUnit.SECONDS;
        LinkedBlockingQueue queue2 = new LinkedBlockingQueue<>();
        new LargeTaskExecutor("identifier-large", 2, maxPoolSize, 1L, timeUnit2, queue2, threadFactory);
        PushSdk.eventPrefix = BackgroundTaskKinds.SDK_PREFIX;
        PushSdk.pushEventPrefix = BackgroundTaskKinds.CAMPAIGN_PREFIX;
        instance = pushSdk;
    }
}
