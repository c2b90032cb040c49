package links;

import android.net.Uri;

import linkdata.LinkData;

/** A resolved dynamic link, as the app's success listener receives it. */
public final class PendingLinkData {
    public final LinkData data;

    public PendingLinkData(LinkData data) {
        this.data = data;
    }

    /** The deep link to open, or null. */
    public Uri getLink() {
        return data.deepLink != null ? Uri.parse(data.deepLink) : null;
    }
}
