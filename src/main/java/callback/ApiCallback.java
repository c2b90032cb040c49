package callback;

/** Answer of a Zalvitra API request. */
public interface ApiCallback<T> {
    void onSuccess(T value);

    void onError(RuntimeException error);
}
