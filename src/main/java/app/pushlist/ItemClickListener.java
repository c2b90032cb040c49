/*
 * Handles a tap on one push row: when the item's link has text, it returns the link to the hosting
 * activity as the url extra with result code 6 and finishes the activity, while rows without a
 * link ignore the tap.
 */
package app.pushlist;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import util.AppUtil;

import model.PushItem;

public final class ItemClickListener implements View.OnClickListener {
    public final PushListAdapter adapter;
    public final int position;

    public ItemClickListener(PushListAdapter adapter, int i) {
        this.adapter = adapter;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        PushListAdapter pushListAdapter = adapter;
        int i = position;
        // The item is fetched when the tap happens, using the position captured when the row was
        // bound.
        if (AppUtil.hasText(((PushItem) pushListAdapter.getItem(i)).link)) {
            Activity activity = pushListAdapter.activity;
            String link = ((PushItem) pushListAdapter.getItem(i)).link;
            Intent intent = new Intent();
            intent.putExtra("url", link);
            activity.setResult(6, intent);
            pushListAdapter.activity.finish();
        }
    }
}
