package common;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** Holds an adapter's current list and tells its listeners when a new list is submitted. */
public class PagedDiffer {
    public final RecyclerView.Adapter<?> adapter;
    public final List<CallbackListener> listeners = new ArrayList<>();
    public PagedItems pagedList;
    /** A frozen copy shown instead of pagedList while one is set. */
    public PagedItems snapshot;

    public PagedDiffer(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
    }

    public void submitList(PagedItems list) {
        PagedItems previous = snapshot != null ? snapshot : pagedList;
        pagedList = list;
        snapshot = null;
        for (CallbackListener listener : listeners) {
            listener.onCurrentListChanged(previous, list);
        }
    }
}
