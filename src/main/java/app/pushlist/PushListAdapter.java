/*
 * Supplies rows for a list of push items drawn from a paged differ. Each bind fills in the title,
 * the body, a dotted date and an optional thumbnail, and turns the first web or ftp address in the
 * body into a clickable label. Items come from the differ's snapshot when one exists, otherwise
 * from its paged list, which also receives a loadAround hint. The context and activity fields
 * start null and must be set by the owner before rows bind or are tapped, because binding reads
 * resources and taps finish the activity.
 */
package app.pushlist;

import common.AdapterCallback;
import common.CallbackListener;
import common.PagedDiffer;
import common.PagedItems;

import model.PushItem;

import recycler.ItemAdapter;
import recycler.ItemViewHolder;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvidor.casamia.R;
import com.galvidor.casamia.module.fingerpush.view.PushListActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.AppUtil;

public final class PushListAdapter extends ItemAdapter {
    public PushListActivity context;
    public final PagedDiffer mDiffer;
    public PushListActivity activity;

    public PushListAdapter() {
        // Registers a callback wrapping this adapter with the differ so that changes to its lists
        // reach the adapter.
        AdapterCallback callback = new AdapterCallback(this, 0);
        this.mDiffer = new PagedDiffer(this);
        this.mDiffer.listeners.add(new CallbackListener(callback));
    }

    @Override
    public final int getItemCount() {
        PagedDiffer differ = this.mDiffer;
        PagedItems items = differ.snapshot;
        // The snapshot takes priority over the live paged list; with neither set, the count is 0.
        if (items == null) {
            items = differ.pagedList;
        }
        if (items != null) {
            return items.storage.size();
        }
        return 0;
    }

    @Override
    public final void onBindViewHolder(ItemViewHolder holder, int i) {
        PushViewHolder pushViewHolder = (PushViewHolder) holder;
        PushItem item = (PushItem) getItem(i);
        pushViewHolder.titleView.setText(item.title);
        String message = item.message;
        StringBuffer stringBuffer = new StringBuffer();
        // Only the first match is used. A match stops at whitespace, and each dot-led segment
        // after the first also stops at a quote.
        Matcher matcher = Pattern.compile("(http|https|ftp)://[^\\s^\\.]+(\\.[^\\s^\\.^\"^']+)*").matcher(message);
        if (matcher.find()) {
            stringBuffer.append(matcher.group(0));
        }
        String url = stringBuffer.toString();
        boolean hasUrl = AppUtil.hasText(url);
        Context context = this.context;
        TextView textView = pushViewHolder.bodyView;
        if (hasUrl) {
            // The link is shown as a short clickable label instead of the raw address
            String msg = item.message.replace(url, context.getString(R.string.push_link_label));

            SpannableString spannableString = SpannableString.valueOf(msg);
            SpannableString linkedText = new SpannableString(spannableString);
            // The span starts at the first occurrence of the label text in the rewritten message.
            int start = linkedText.toString().indexOf(context.getString(R.string.push_link_label));
            linkedText.setSpan(new UrlClickSpan(this, url), start, start + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(linkedText);
            // LinkMovementMethod is what routes touches on the text to the span's onClick.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            textView.setText(item.message);
        }
        String date = item.date;
        // The date must have at least 8 characters or substring throws; only the first 8 are
        // shown, with dots inserted after the fourth and sixth, e.g. abcdefgh becomes abcd.ef.gh.
        String substring = date.substring(0, 8);
        StringBuffer dateBuffer = new StringBuffer(substring);
        dateBuffer.insert(4, ".");
        dateBuffer.insert(7, ".");
        pushViewHolder.dateView.setText(dateBuffer);
        if (AppUtil.hasText(item.imageUrl)) {
            pushViewHolder.thumbView.setVisibility(View.VISIBLE);
            // context must be set before binding: Glide.with refuses a null context.
            RequestManager requestManager = Glide.with(context);
            String imageUrl = ((PushItem) getItem(i)).imageUrl;
            // The thumbnail is center-cropped and cached on disk in both original and transformed
            // form; items without an image use GONE so the view takes no space.
            requestManager.load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(pushViewHolder.thumbView);
        } else {
            pushViewHolder.thumbView.setVisibility(View.GONE);
        }
        // A new listener on each bind captures the position at bind time, and the item is looked
        // up again when the row is tapped.
        ItemClickListener itemClickListener = new ItemClickListener(this, i);
        pushViewHolder.itemView.setOnClickListener(itemClickListener);
    }

    @Override
    public final ItemViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the holder's
        // four views are looked up once here and reused on each bind.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.p_item_push_list, viewGroup, false);
        PushViewHolder pushViewHolder = new PushViewHolder(view);
        pushViewHolder.titleView = view.findViewById(R.id.titleView);
        pushViewHolder.bodyView = view.findViewById(R.id.bodyView);
        pushViewHolder.dateView = view.findViewById(R.id.gfg_display_card);
        pushViewHolder.thumbView = view.findViewById(R.id.thumbView);
        return pushViewHolder;
    }

    public final Object getItem(int i) {
        PagedDiffer differ = mDiffer;
        PagedItems snapshot = differ.snapshot;
        PagedItems pagedList = differ.pagedList;
        // A snapshot read skips loadAround; otherwise the paged list is told which index is wanted
        // before the read. With neither list set, the method throws IndexOutOfBoundsException.
        if (snapshot != null) {
            return snapshot.storage.get(i);
        }
        if (pagedList == null) {
            throw new IndexOutOfBoundsException("Item count is zero, getItem() call is invalid");
        }
        pagedList.loadAround(i);
        return pagedList.storage.get(i);
    }
}
