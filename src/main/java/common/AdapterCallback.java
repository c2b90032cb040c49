package common;

import androidx.recyclerview.widget.RecyclerView;

/** Redraws an adapter when its list changes (mode 0: the whole list). */
public class AdapterCallback {
    public final RecyclerView.Adapter<?> adapter;
    public final int mode;

    public AdapterCallback(RecyclerView.Adapter<?> adapter, int mode) {
        this.adapter = adapter;
        this.mode = mode;
    }

    public void onChanged() {
        adapter.notifyDataSetChanged();
    }
}
