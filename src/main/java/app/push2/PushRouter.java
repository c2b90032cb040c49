package app.push2;

import io.zalvitra.message.ZalvitraFirebaseReceiver;

/** Hands the FCM messages meant for the Zalvitra SDK to its receiver. */
public final class PushRouter {
    public static final String TAG = "PushRouter";
    public static final ZalvitraFirebaseReceiver receiver = new ZalvitraFirebaseReceiver();

    private PushRouter() {
    }
}
