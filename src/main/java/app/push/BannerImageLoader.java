/*
 * Loads a banner image into a given view, packaged as a Runnable so it can be queued and run
 * later. The address is the banner base URL string resource with the data's image path appended
 * unchanged, and the intro activity's Glide RequestManager does the load.
 */
package app.push;

import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.galvidor.casamia.R;
import com.galvidor.casamia.core.dao.FcmDao;
import com.galvidor.casamia.view.IntroActivity;

public final class BannerImageLoader implements Runnable {
    public final IntroUpdateCallback callback;
    public final FcmDao.AppVer.Result.Data data;
    public final ImageView imageView;

    public BannerImageLoader(IntroUpdateCallback callback, FcmDao.AppVer.Result.Data data, ImageView imageView) {
        this.callback = callback;
        this.data = data;
        this.imageView = imageView;
    }

    @Override
    public final void run() {
        // The runnable may run after the intro screen has closed, and a destroyed activity gets no
        // load at all.
        if (!this.callback.activity.isDestroyed()) {
            IntroActivity introActivity = this.callback.activity;
            RequestManager requestManager = introActivity.imageLoader;
            String imageUrl = introActivity.getString(R.string.banner_image_base_url) + this.data.getImgUrl();
            requestManager.load(imageUrl).into(this.imageView);
        }
    }
}
