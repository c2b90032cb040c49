package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.request.RequestOptions;

/** The image requests of one context or screen: Glide's request manager, its loader a, its context b. */
public final class k_2 {
    /** Options that make a request decode a Bitmap, as notification pictures need. */
    public static final Object k = RequestOptions.decodeTypeOf(Bitmap.class).lock();

    public final b_2 a;
    public final Context b;
    public final RequestManager manager;

    k_2(b_2 loader, RequestManager manager, Context context) {
        this.a = loader;
        this.manager = manager;
        this.b = context;
    }
}
