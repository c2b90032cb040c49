package app.observer;

import androidx.lifecycle.Observer;

import com.galvidor.casamia.module.fingerpush.view.PushListActivity;

import common.PagedItems;

/** Hands a screen's observed data to it; mode 4 puts the push list into the inbox's adapter. */
public class ActivityObserver implements Observer<Object> {
    public final PushListActivity activity;
    public final int mode;

    public ActivityObserver(PushListActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onChanged(Object value) {
        if (mode == 4) {
            activity.adapter.mDiffer.submitList((PagedItems) value);
        }
    }
}
