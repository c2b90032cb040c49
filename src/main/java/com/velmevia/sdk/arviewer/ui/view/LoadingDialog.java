/*
 * A transparent, undimmed loading dialog that shows itself as soon as it is constructed, because
 * the constructor calls create(), which ends with show(). On devices whose brand is exactly "lge"
 * or "LGE", it hides the progress bar and uses Glide to load an animated drawable into an image
 * view instead.
 */
package com.velmevia.sdk.arviewer.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.widget.ContentLoadingProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.velmevia.sdk.arviewer.R;

public class LoadingDialog extends Dialog {
    private final static int layoutId = R.layout.dialog_loading;

    private final Context context;

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
        create();
    }

    @Override
    public void create() {
        setContentView(layoutId);
        // Removing the dim flag and setting a color with alpha 0 leaves the content behind the
        // dialog fully visible and unshaded.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));

        ContentLoadingProgressBar progressBar = findViewById(R.id.pb_circle);

        // LG devices show an animated image instead of the progress bar
        String brand = Build.BRAND;
        // The comparison is exact, so a brand string such as "Lge" takes the progress-bar path.
        if (brand.equals("lge") || brand.equals("LGE")) {
            progressBar.setVisibility(View.GONE);
            ImageView iv_loading = findViewById(R.id.iv_loading);
            Glide.with(context).load(R.drawable.loading).into(iv_loading);

        }

        // Because create() runs from the constructor, creating a LoadingDialog also displays it,
        // and callers only need to dismiss it.
        show();
    }

}
