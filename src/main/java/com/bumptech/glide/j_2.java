package com.bumptech.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;

import java.util.concurrent.Executor;

import loading.LoadFuture;

/** The app's image request (not Glide API): a Glide request for one resource class. */
public class j_2 {
    public final b_2 glide;
    public final k_2 requestManager;
    public final Context context;
    private RequestBuilder<?> builder;

    public j_2(b_2 glide, k_2 requestManager, Class<?> resourceClass, Context context) {
        this.glide = glide;
        this.requestManager = requestManager;
        this.context = context;
        this.builder = Glide.with(context).as(resourceClass);
    }

    /** Applies request options; anything else is ignored. */
    public j_2 a(Object options) {
        if (options instanceof BaseRequestOptions) {
            builder = builder.apply((BaseRequestOptions<?>) options);
        }
        return this;
    }

    public j_2 x(String url) {
        builder = builder.load(url);
        return this;
    }

    public j_2 d(Object strategy) {
        builder = builder.diskCacheStrategy((DiskCacheStrategy) strategy);
        return this;
    }

    public j_2 e() {
        builder = builder.centerCrop();
        return this;
    }

    public void v(ImageView view) {
        builder.into(view);
    }

    /** Starts the load off the main thread; future then waits for it. */
    public void w(LoadFuture future, LoadFuture listener, j_2 request, Executor executor) {
        future.target = request.builder.submit();
    }
}
