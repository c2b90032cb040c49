package messaging;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;

import app.push.BaseWebActivity;
import links.PendingLinkData;
import storage.LocalStore;

/**
 * Mode 5: a resolved dynamic link. Its deep link is recorded in the crash-log store and, when it
 * is a page of the shop, loaded on the web screen.
 */
public final class MessagingLogger implements OnSuccessListener<PendingLinkData> {
    public final Object target;
    public final int mode;

    public MessagingLogger(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public void onSuccess(PendingLinkData data) {
        Uri link = data != null ? data.getLink() : null;
        if (link == null) {
            return;
        }
        LocalStore.getInstance().record("dynamic link", link.toString());
        BaseWebActivity activity = (BaseWebActivity) target;
        if (activity.isShopLink(link.toString())) {
            activity.loadUrlLater(link.toString());
        }
    }
}
