/*
 * Exposes methods to JavaScript running in the pop-up web view and forwards each one to the
 * activity behind the pop-up, but only while shopActivity finds that the page last started in the
 * pop-up is a shop link. pageUrl is written by the pop-up's web view client when a page starts and
 * read here on the thread that JavaScript calls arrive on, which is why it is volatile. Calls that
 * load pages are posted to the activity's web view instead of run directly.
 */
package app.push.task;

import android.webkit.JavascriptInterface;

import app.push.BaseWebActivity;
import app.push.WebLoadTask;
import com.fingerpush.android.FingerPushManager;
import util.AppConstants;
import notification.IdentityCallback;
import notification.PushSettings;
import storage.LocalStore;

public final class JsBridge {
    public final WebChromeHandler host;

    /** The page the pop-up shows, as its web view client saw it start. */
    public volatile String pageUrl;

    public JsBridge(WebChromeHandler host) {
        this.host = host;
    }

    /** The screen behind the pop-up while the pop-up shows a page of the shop; else null, so other pages reach nothing. */
    private BaseWebActivity shopActivity() {
        BaseWebActivity activity = this.host.activityHost;
        // Read once into a local so the null check and the isShopLink test see the same value even
        // if a new page starts meanwhile.
        String url = this.pageUrl;
        return activity != null && url != null && activity.isShopLink(url) ? activity : null;
    }

    @JavascriptInterface
    public void externalShare(final String url) {
        int i = AppConstants.logLevel;
        BaseWebActivity activity = shopActivity();
        if (activity != null) {
            activity.shareLink(url);
        }
    }

    @JavascriptInterface
    public void getContacts(final String phoneNumber) {
        int i = AppConstants.logLevel;
        BaseWebActivity activity = shopActivity();
        if (activity != null) {
            activity.pickContact(phoneNumber);
        }
    }

    @JavascriptInterface
    public void loadUrl(final String url) {
        int i = AppConstants.logLevel;
        BaseWebActivity activity = shopActivity();
        if (activity != null) {
            // JavascriptInterface methods run off the UI thread, so the load is posted to the web
            // view's own thread.
            activity.getWebView().post(new WebLoadTask(activity, url, 2));
        }
    }

    @JavascriptInterface
    public void logOut() {
        int i = AppConstants.logLevel;
        BaseWebActivity activity = shopActivity();
        if (activity != null) {
            activity.clearLoginState();
        }
    }

    @JavascriptInterface
    public void loginSuccess(final String jsonData) {
        int i = AppConstants.logLevel;
        // Saved before the shop check, so the login data is stored even when the current page
        // isn't a shop link.
        LocalStore.getInstance().putString("loginData", jsonData);
        BaseWebActivity activity = shopActivity();
        if (activity != null) {
            activity.applyLoginResult(jsonData);
        }
    }

    @JavascriptInterface
    public void loginSuccessChild(final String identity) {
        final BaseWebActivity activity = shopActivity();
        if (activity != null) {
            int i = AppConstants.logLevel;
            // Sets the push identity with the activity as context, then updates push settings with
            // the "ad_activity" value.
            FingerPushManager.getInstance(activity).setIdentity(identity, new IdentityCallback());
            PushSettings.instance.update(activity, "ad_activity");
        }
    }

    @JavascriptInterface
    public void setPaymentModule(final String paymentUrl) {
        int i = AppConstants.logLevel;
        BaseWebActivity activity = shopActivity();
        if (activity != null) {
            activity.getWebView().post(new WebLoadTask(activity, paymentUrl, 0));
        }
    }

    @JavascriptInterface
    public void shareSnsLink(final String message) {
        int i = AppConstants.logLevel;
        BaseWebActivity activity = shopActivity();
        if (activity != null) {
            activity.shareText(message);
        }
    }
}
