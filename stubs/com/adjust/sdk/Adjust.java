// Stand-in for the Adjust attribution SDK (outside code, not served): it starts nothing and sends
// nothing, it only keeps what the app hands it.
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class Adjust {
    /** The configuration the app started the SDK with, null before onCreate. */
    public static AdjustConfig config;
    /** Every deep link the app reported as opened, oldest first. */
    public static final List<Uri> openedUrls = new ArrayList<>();

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void appWillOpenUrl(Uri uri, Context context) {
        if (uri != null) {
            openedUrls.add(uri);
        }
    }
}
