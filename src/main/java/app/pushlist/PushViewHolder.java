/*
 * Holds the four views of a push row; the fields stay null until onCreateViewHolder assigns them
 * after construction.
 */
package app.pushlist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import recycler.ItemViewHolder;

public final class PushViewHolder extends ItemViewHolder {
    public TextView titleView;
    public TextView bodyView;
    public TextView dateView;
    public ImageView thumbView;

    public PushViewHolder(View itemView) {
        super(itemView);
    }
}
