package config;

public final class PoolConfig {
    /** Upper size of the push SDK's large-task pool: one thread a processor, at least two. */
    public static final int MAX_POOL_SIZE = Math.max(2, Runtime.getRuntime().availableProcessors());

    private PoolConfig() {
    }
}
