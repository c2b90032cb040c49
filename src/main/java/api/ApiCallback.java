package api;

/**
 * Result of one request to the app's REST server (FcmDao): the response's data, or the error.
 */
public interface ApiCallback {
    void onSuccess(Object data);

    void onFailure(RuntimeException error);

    /** FcmDao reports errors under this name. */
    default void onError(RuntimeException error) {
        onFailure(error);
    }
}
