package engine;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public final class CacheStrategy {
    /** Push thumbnails keep both the download and the resized image on disk. */
    public static final DiskCacheStrategy PRESET = DiskCacheStrategy.ALL;

    private CacheStrategy() {
    }
}
