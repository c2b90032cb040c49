package common;

/** Passes a differ's list changes to an adapter callback. */
public class CallbackListener {
    public final AdapterCallback callback;

    public CallbackListener(AdapterCallback callback) {
        this.callback = callback;
    }

    public void onCurrentListChanged(PagedItems previous, PagedItems current) {
        callback.onChanged();
    }
}
