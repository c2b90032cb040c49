package linkdata;

import android.net.Uri;

import java.util.concurrent.Callable;

import links.PendingLinkData;

/**
 * Resolves the link an intent opened: a long dynamic link carries its deep link in the "link"
 * parameter. Any other link resolves to null, as there is nothing to open.
 */
public final class GetLinkCall implements Callable<PendingLinkData> {
    public final Object connector;
    public final String link;

    public GetLinkCall(Object connector, String link) {
        this.connector = connector;
        this.link = link;
    }

    @Override
    public PendingLinkData call() {
        if (link == null) {
            return null;
        }
        Uri uri = Uri.parse(link);
        String deepLink = uri.isHierarchical() ? uri.getQueryParameter("link") : null;
        if (deepLink == null) {
            return null;
        }
        return new PendingLinkData(new LinkData(link, deepLink, 0, System.currentTimeMillis()));
    }
}
