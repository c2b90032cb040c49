// Stand-in for the Kakao ad tracker SDK (outside code, not served): it sends nothing, it keeps the
// track id it was started with and every event it was sent.
package com.kakao.ad.tracker;

import android.content.Context;

import com.kakao.ad.common.json.Event;

import java.util.ArrayList;
import java.util.List;

public final class KakaoAdTracker {
    private static final KakaoAdTracker INSTANCE = new KakaoAdTracker();

    public String trackId;
    public final List<Event> sentEvents = new ArrayList<>();

    private KakaoAdTracker() {
    }

    public static KakaoAdTracker getInstance() {
        return INSTANCE;
    }

    public static boolean isInitialized() {
        return INSTANCE.trackId != null;
    }

    public void init(Context context, String trackId) {
        this.trackId = trackId;
    }

    public void sendEvent(Event event) {
        sentEvents.add(event);
    }
}
