package bridge;

/**
 * What the web bridge asks of the screen that hosts it (JsBridge back, backWithRefresh, cacheDel
 * and mainLoadCompleted call these four).
 */
public interface CacheManager {
    /** Main: one page back; sub: close without refreshing main. */
    void goBack();

    /** Main: nothing; sub: close and refresh main. */
    void goBackWithRefresh();

    /** Main: ask, then delete the cached data. */
    void confirmDelete();

    /** Main: close the intro once the main page has loaded. */
    void checkIntroFlow();
}
