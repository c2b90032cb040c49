package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;

/**
 * The app's one image loader (Glide) and, in f, where its callers get the request manager of a
 * context or screen.
 */
public final class b_2 {
    private static b_2 instance;

    public final Glide glide;
    public final Retriever f = new Retriever();

    private b_2(Glide glide) {
        this.glide = glide;
    }

    public static synchronized b_2 b(Context context) {
        if (instance == null) {
            instance = new b_2(Glide.get(context));
        }
        return instance;
    }

    public final class Retriever {
        /** Requests that live as long as the context's own scope. */
        public k_2 b(Context context) {
            return new k_2(b_2.this, glide.getRequestManagerRetriever().get(context), context);
        }

        /** Requests that stop with the screen. */
        public k_2 c(Activity activity) {
            return new k_2(b_2.this, glide.getRequestManagerRetriever().get(activity), activity);
        }
    }
}
