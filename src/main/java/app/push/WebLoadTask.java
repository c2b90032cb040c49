/*
 * Runnable that acts on a BaseWebActivity's web view with a string value, chosen by type. Type 0
 * installs the payment module the factory builds for that name. Type 1, posted by loadUrlLater,
 * loads the value as a full URL. Any other type loads the value as a path under the shop's base
 * URL.
 */
package app.push;

import common.ValueHolder;

import com.galvidor.casamia.R;

import payment.PaymentModuleFactory;

import payment.PaymentWebModule;

public final class WebLoadTask implements Runnable {
    public final int type;
    public final BaseWebActivity activity;
    public final String value;

    public WebLoadTask(BaseWebActivity activity, String value, int type) {
        this.type = type;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void run() {
        int type = this.type;
        BaseWebActivity activity = this.activity;
        switch(type) {
            case 0:
                ValueHolder holder = PaymentModuleFactory.create(this.value);
                activity.getWebView().setPaymentWebModule(((PaymentWebModule) holder.value));
                return;
            case 1:
                // true clears the disk cache files too, not only the in-memory cache.
                activity.getWebView().clearCache(true);
                activity.getWebView().loadUrl(this.value);
                // The deferred intent is replayed after the load has been issued, and ReloadTask
                // waits another second before loading the deeplink, so that load comes after this
                // page.
                activity.handleDeferredIntent(activity.getIntent());
                return;
            default:
                activity.getWebView().loadUrl(activity.getString(R.string.web_base_url) + this.value);
                return;
        }
    }
}
