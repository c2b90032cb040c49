/*
 * Shows a bottom sheet that lists category assets in a grid, with a row of event tiles inside the
 * grid's first cell. The constructor stores the caller's asset and event lists and then calls
 * create(), which finds the views and installs ItemAdapter. ItemAdapter builds a fresh
 * EventAdapter each time it binds the header row. Tapping an asset that has an id passes it to the
 * registered AddItemDialogListener and dismisses the sheet. Tapping a non-inquiry event empties
 * the asset list and puts that event's title in the header until the back button resets it.
 */
package com.velmevia.sdk.arviewer.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.velmevia.sdk.arviewer.R;
import com.velmevia.sdk.arviewer.ar.UBArFragment;
import com.velmevia.sdk.arviewer.model.network.Api;
import com.velmevia.sdk.arviewer.model.network.UBCategoryAsset;
import com.velmevia.sdk.arviewer.ui.listener.AddItemDialogListener;

import java.util.ArrayList;
import java.util.Locale;

import w0.d_2;

import w3.e_2;

public class AddItemDialog extends BottomSheetDialog {

    /**
     * This is the same list object the caller passed in, not a copy, so clearing it also empties
     * the caller's list. Index 0 is taken by the header row and is never bound as an asset, and
     * null entries show as loading rows.
     */
    private ArrayList<UBCategoryAsset> items;
    private ArrayList<Api.Event> events;
    private ItemAdapter itemAdapter;
    private EventAdapter eventAdapter;
    /**
     * An event tap sets this and resetHeader clears it. It is read only when the header row is
     * bound, to hide or show the event row.
     */
    private boolean eventSelected = false;
    private Context context;

    private AddItemDialogListener dialogListener;
    private RecyclerView recyclerView;
    private ImageButton backButton;
    private TextView centerTitleText;
    private TextView titleText;

    /**
     * Runs from the constructor once the fields are set. The span lookup gives position 0 three
     * spans and every other position one.
     */
    @Override
    public void create() {
        setContentView(getLayoutInflater().inflate(R.layout.dialog_additem, null));

        recyclerView = findViewById(R.id.rv_item);
        centerTitleText = findViewById(R.id.tv_dialog_title_center);
        titleText = findViewById(R.id.tv_dialog_title);
        backButton = findViewById(R.id.ib_dialog_back);

        backButton.setOnClickListener((v) -> resetHeader(v));

        GridLayoutManager gridLayoutManager = new GridLayoutManager();
        gridLayoutManager.K = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return i == 0 ? 3 : 1;
            }
        };
        recyclerView.setLayoutManager(gridLayoutManager);
        itemAdapter = new ItemAdapter();
        recyclerView.setAdapter(itemAdapter);
    }

    /**
     * create() runs last, after context and both lists are assigned, because the adapters it
     * installs read those fields.
     */
    public AddItemDialog(Context context, UBArFragment arFragment, ArrayList<UBCategoryAsset> items, ArrayList<Api.Event> events) {
        super(context);
        this.context = context;
        this.items = items;
        this.events = events;
        create();
    }

    /**
     * Undoes the header changes made by an event tap. It does not notify the adapter, so the event
     * row's visibility follows eventSelected only the next time the header row is bound.
     */
    private void resetHeader(View v) {
        eventSelected = false;
        titleText.setText(context.getString(R.string.item_list));
        centerTitleText.setText("");
        backButton.setVisibility(View.GONE);
    }

    /**
     * Returns null until ItemAdapter has bound the header row at least once, and a new instance
     * after each later header bind.
     */
    public EventAdapter getEventAdapter() {
        return eventAdapter;
    }

    public ItemAdapter getItemAdapter() {
        return itemAdapter;
    }

    public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ItemAdapter() {
            super();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;

            if (viewType == 0) {
                View v = LayoutInflater.from(context).inflate(R.layout.item, parent, false);
                viewHolder = new ItemHolder(v);

            } else if (viewType == 1) {
                View v = LayoutInflater.from(context).inflate(R.layout.layout_loading_item, parent, false);
                viewHolder = new LoadingViewHolder(v);
            } else if (viewType == 2) {
                View v = getLayoutInflater().inflate(R.layout.item_header, parent, false);
                viewHolder = new PromotionHolder(v);
            } else {
                View v = LayoutInflater.from(context).inflate(R.layout.item, parent, false);
                viewHolder = new ItemHolder(v);

            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ItemHolder) {
                ItemHolder itemHolder = ((ItemHolder) holder);

                UBCategoryAsset item = (UBCategoryAsset) items.get(position);
                Glide.f(context).c(item.getThumbnail_path()).y(itemHolder.item_iv);
                itemHolder.item_name.setText(item.getTitle());
                itemHolder.item_brand.setText(item.getMaker());
                // Keeping the asset on the holder lets the click handler pass the exact bound
                // asset to the listener.
                itemHolder.asset = item;
            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                // Indeterminate mode animates without a progress value, because nothing here
                // tracks how far loading has got.
                loadingViewHolder.progressBar.setIndeterminate(true);
            } else if (holder instanceof PromotionHolder) {
                PromotionHolder promotionHolder = (PromotionHolder) holder;
                // Each header bind makes a new layout manager and a new EventAdapter. The adapter
                // is stored in eventAdapter, so getEventAdapter returns the latest one.
                LinearLayoutManager rvHorizontalManager = new LinearLayoutManager(AddItemDialog.this.context, RecyclerView.VERTICAL, false);
                rvHorizontalManager.U0(RecyclerView.HORIZONTAL);
                promotionHolder.rv_prom.setLayoutManager(rvHorizontalManager);
                eventAdapter = new EventAdapter();
                promotionHolder.rv_prom.setAdapter(eventAdapter);
                if (eventSelected) {
                    promotionHolder.rv_prom.setVisibility(View.GONE);
                } else {
                    promotionHolder.rv_prom.setVisibility(View.VISIBLE);
                }
            }


        }

        // 2: promotion header at the top, 1: loading placeholder (null entry), 0: asset item
        @Override
        public int getItemViewType(int position) {
            // Position 0 is the header whatever items holds there. For items [h, a, null] the
            // types are 2, 0 and 1.
            return position == 0 ? 2 : (items.get(position) == null) ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            // The count includes the header slot, so an empty list shows no rows at all, not even
            // the header.
            return items.size();
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        private UBCategoryAsset asset;
        public ImageView item_iv;
        public TextView item_name;
        public TextView item_brand;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            item_name = itemView.findViewById(R.id.item_name);
            item_brand = itemView.findViewById(R.id.item_brand);
            item_iv = itemView.findViewById(R.id.item_iv);
            itemView.setOnClickListener(v -> onItemViewClicked(v));
        }

        /**
         * Assets without an id are ignored. Otherwise the listener is called first and the sheet
         * is dismissed afterwards.
         */
        private void onItemViewClicked(View v) {
            if (asset.getAsset_id() == null) {
                return;
            }
            dialogListener.onItemClicked(asset);
            dismiss();
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }

    public class PromotionHolder extends RecyclerView.ViewHolder {
        public RecyclerView rv_prom;

        public PromotionHolder(@NonNull View itemView) {
            super(itemView);
            rv_prom = itemView.findViewById(R.id.rv_promotion);
        }
    }

    public class EventAdapter extends RecyclerView.Adapter<EventHolder> {

        public EventAdapter() {
            super();
        }

        @Override
        public EventHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.item_event, parent, false);
            return new EventHolder(v);
        }

        @Override
        public void onBindViewHolder(EventHolder holder, int position) {
            // Each bind starts a new image request aimed at iv_event. Inquiry events use the
            // bundled rectangle drawable, and the rest use the event's image string.
            Api.Event item = events.get(position);
            String image = item.getImage();
            if (item.isInquiry()) {
                Locale defLocale = a1.c_2.i(context.getResources().getConfiguration().getLocales());
                if (defLocale.getCountry().equals("KR")) {
                    RequestBuilder<Bitmap> requestBuilder = Glide.f(context).a().A(R.drawable.rectangle);
                    requestBuilder.z(new BitmapImageViewTarget(holder.iv_event) {
                        // The override wraps the loaded bitmap in a w0.c_2 drawable before setting
                        // it on iv_event, instead of setting the bitmap directly.
                        @Override
                        public void setResource(@Nullable Bitmap resource) {
                            d_2 circularBitmapDrawable = new w0.c_2(context.getResources(), resource);
                            circularBitmapDrawable.b();
                            holder.iv_event.setImageDrawable(circularBitmapDrawable);
                        }
                    }, null, requestBuilder, e_2.a);
                } else {
                    RequestBuilder<Bitmap> requestBuilder = Glide.f(context).a().A(R.drawable.rectangle);
                    requestBuilder.z(new BitmapImageViewTarget(holder.iv_event) {
                        @Override
                        public void setResource(@Nullable Bitmap resource) {
                            d_2 circularBitmapDrawable = new w0.c_2(context.getResources(), resource);
                            circularBitmapDrawable.b();
                            holder.iv_event.setImageDrawable(circularBitmapDrawable);
                        }
                    }, null, requestBuilder, e_2.a);
                }
            } else {
                RequestBuilder<Bitmap> requestBuilder = Glide.f(context).a().B(image);
                requestBuilder.z(new BitmapImageViewTarget(holder.iv_event) {
                    @Override
                    public void setResource(@Nullable Bitmap resource) {
                        d_2 circularBitmapDrawable = new w0.c_2(context.getResources(), resource);
                        circularBitmapDrawable.b();
                        holder.iv_event.setImageDrawable(circularBitmapDrawable);
                    }
                }, null, requestBuilder, e_2.a);
            }

            // Stored on the holder so the click listener can read the bound event when it is
            // tapped.
            holder.thisEvent = item;

        }

        @Override
        public int getItemCount() {
            return events.size();
        }

    }

    public class EventHolder extends RecyclerView.ViewHolder {
        public ImageView iv_event;
        public Api.Event thisEvent;

        public EventHolder(@NonNull View itemView) {
            super(itemView);
            iv_event = itemView.findViewById(R.id.iv_event);
            // Reads thisEvent at tap time, so the action follows whichever event was bound to this
            // holder last.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Inquiry events open a web page in another app through an ACTION_VIEW intent
                    // and leave the dialog as it is.
                    if (thisEvent.isInquiry()) {
                        Uri webPage = Uri.parse("https://business.example/partners");
                        Intent intent = new Intent(Intent.ACTION_VIEW, webPage);
                        context.startActivity(intent);
                    } else {
                        // Clearing the shared list and notifying removes every row, header
                        // included, because getItemCount then returns 0. The header text then
                        // shows the event's title, and the back button appears so resetHeader can
                        // restore it.
                        items.clear();
                        itemAdapter.notifyDataSetChanged();
                        eventSelected = true;
                        centerTitleText.setText(thisEvent.getTitle());
                        titleText.setText("");
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Must be set before an asset with an id is tapped, because the click handler calls the
     * listener without checking it.
     */
    public void setDialogListener(AddItemDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

}
