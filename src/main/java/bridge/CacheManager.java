package bridge;

/**
 * What the web bridge asks of the screen that hosts it. The screens do these jobs under the
 * names of the first four methods; the bridge calls them under the last four.
 */
public interface CacheManager {
    /** Main: one page back; sub: close without refreshing main. */
    void setupViews();

    /** Main: nothing; sub: close and refresh main. */
    void setupListeners();

    /** Main: ask, then delete the cached data. */
    void confirmDelete();

    /** Main: close the intro once the main page has loaded. */
    void checkIntroFlow();

    default void goBack() {
        setupViews();
    }

    default void goBackWithRefresh() {
        setupListeners();
    }

    default void clearCache() {
        confirmDelete();
    }

    default void onMainLoadCompleted() {
        checkIntroFlow();
    }
}
