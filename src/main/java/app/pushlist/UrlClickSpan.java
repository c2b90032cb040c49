/*
 * Marks the link label in a push message: a tap returns the stored address to the hosting activity
 * as the url extra with result code 6 and finishes the activity, the same result as tapping a row
 * that has a link.
 */
package app.pushlist;

import android.app.Activity;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.galvidor.casamia.R;

public final class UrlClickSpan extends ClickableSpan {
    public final PushListAdapter adapter;
    public final String url;

    public UrlClickSpan(PushListAdapter adapter, String url) {
        this.adapter = adapter;
        this.url = url;
    }

    @Override
    public final void onClick(View textView) {
        PushListAdapter pushListAdapter = adapter;
        Activity activity = pushListAdapter.activity;
        Intent intent = new Intent();
        intent.putExtra("url", url);
        activity.setResult(6, intent);
        pushListAdapter.activity.finish();
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        // The color is read through the adapter's context, so that field must be set before the
        // text is drawn.
        textPaint.setColor(adapter.context.getResources().getColor(R.color.push_link_text));
    }
}
