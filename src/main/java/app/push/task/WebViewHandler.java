/*
 * WebView client for the main activity that watches page loads and routes navigations. Page starts
 * record payment-related URLs and session cookie text in LocalStore, and a stored app link is
 * fired once. Page finishes persist cookies and queue a contact update on the push SDK's executor.
 * SSL errors show a dialog and send a debug log. shouldOverrideUrlLoading tries a fixed chain of
 * checks in which the first match wins. The webView and urlHandler fields are used without null
 * checks and must be set first.
 */
package app.push.task;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.applink.AppLinkRunnable;
import app.log.DebugLogCallback;
import payment.PaymentWebModule;
import storage.LocalStore;
import util.AppConstants;

import app.push2.ContactUpdateTask;
import app.push2.PushSdk;
import app.push2.PushSdkHolder;

import com.galvidor.casamia.R;
import com.galvidor.casamia.core.dao.FcmDao;
import com.galvidor.casamia.core.webview.FBWebView;
import com.galvidor.casamia.view.MainActivity;
import com.galvidor.casamia.view.SubActivity;

public final class WebViewHandler extends WebViewClient {
    public MainActivity activity;
    public FBWebView webView;
    public PaymentWebModule urlHandler;

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        // Writes in-memory cookies to persistent storage, so the logged-in session survives the
        // process being killed.
        CookieManager.getInstance().flush();
        PushSdk pushSdk = PushSdkHolder.instance;
        pushSdk.executor.execute(new ContactUpdateTask(pushSdk, url, 1));
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        url.contains("login");
        super.onPageStarted(webView, url, bitmap);
        url.contains("pay");
        if (url.contains("inicis.com/smart/payment")) {
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie != null && cookie.contains("JSESSIONID")) {
                cookie.substring(cookie.indexOf("JSESSIONID"));
            }
        }
        if (url.contains("pay") && !url.contains("paymentResult")) {
            LocalStore.getInstance().record("결제리턴", url);
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie != null && cookie.contains("JSESSIONID")) {
                // Keeps everything from the first JSESSIONID to the end of the cookie string: a=1;
                // JSESSIONID=xyz; b=2 becomes JSESSIONID=xyz; b=2.
                String sessionId = cookie.substring(cookie.indexOf("JSESSIONID"));
                LocalStore.getInstance().record("결제후 JSESSIONID", sessionId);
            }
        }
        if (url.contains("inicis.com")) {
            LocalStore.getInstance().record("이니시스", url);
        }
        if (url.contains("kbcard.com")) {
            LocalStore.getInstance().record("국민카드결제시작", url);
        }
        // A pending app link is used only once: it is cleared right after scheduling, so only the
        // first page start after it is stored triggers it, 2000 ms later, on the thread whose
        // looper the new Handler uses.
        AppPreferences prefs = AppPreferences.getInstance();
        String goAppLink = prefs.getString("applink_url", "");
        if (!"".equals(goAppLink)) {
            new Handler().postDelayed(new AppLinkRunnable(1, webView, goAppLink), 2000L);
            prefs.putString("applink_url", "");
            prefs.setAppLinkDelay(0);
        }
    }

    /**
     * The base implementation cancels the load, and the dialog offers only a cancel button (code
     * 1), so an SSL error never lets the page proceed. The error text is also sent through
     * FcmDao.setDebugLog.
     */
    @Override // android.webkit.WebViewClient
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.webView.getContext());
        builder.setTitle(this.webView.getContext().getString(R.string.verify));
        builder.setNegativeButton(this.webView.getContext().getString(R.string.cancel), new SslErrorClickListener(sslErrorHandler, 1));
        if (AppConstants.LOG_LEVEL <= 4) {
            sslError.toString();
        }
        new FcmDao().setDebugLog("SSL인증서 오류", "SSL error", "S", sslError.toString(), new DebugLogCallback(1));
        builder.create().show();
        sslError.toString();
    }

    /**
     * Returning true stops WebView from loading the URL; returning false lets it load. The checks
     * run in a fixed order, so a URL matching several of them, such as one with both goBrowser and
     * goNewPage, gets only the first matching action.
     */
    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.contains("pay") && !url.contains("paymentResult")) {
            LocalStore.getInstance().record("결제 페이 URL ", url);
        }
        if (url.contains("mobile")) {
            LocalStore.getInstance().record("결제 모바일 URL ", url);
        }
        if (url.contains("https://b2c.goodsflow.com/") || url.contains("goBrowser")) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            this.webView.getContext().startActivity(intent);
            return true;
        }
        // Sub-pages open in SubActivity only from a MainActivity-hosted WebView with the activity
        // field set; otherwise the URL falls through to the later checks.
        if ((this.webView.getContext() instanceof MainActivity) && url.contains("goNewPage")) {
            Activity activity = this.activity;
            if (activity != null) {
                Bundle bundle = new Bundle();
                bundle.putString("bundle_key_url", url);
                Intent subActivity = new Intent(activity, SubActivity.class);
                subActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                subActivity.putExtra("intent_key", bundle);
                activity.startActivityForResult(subActivity, 1);
                return true;
            }
        }
        // The payment module gets a chance at every URL that reaches this point before the intent,
        // store and tel handling below.
        if (this.urlHandler.handleUrl(view, url)) {
            return true;
        }
        if (url.startsWith("intent:")) {
            int intentIndex = url.indexOf("#Intent;");
            if (intentIndex >= 0) {
                // 7 is the length of intent:, so intent:foo#Intent;end gives the target foo. It is
                // opened as a plain VIEW URI, and the rest of the intent description is ignored.
                String target = url.substring(7, intentIndex);
                try {
                    this.webView.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(target)));
                } catch (ActivityNotFoundException e) {
                    if (url.contains("kakaolink")) {
                        Toast.makeText(this.webView.getContext(), "카카오톡 앱이 존재하지 않습니다.", Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
            // Without the #Intent; marker the URL is left to WebView to load.
            return false;
        }
        if (url.startsWith("https://play.google.com/store/apps/details?id=") || url.startsWith("market://details?id=")) {
            String queryParameter = Uri.parse(url).getQueryParameter("id");
            if (queryParameter != null && !queryParameter.equals("")) {
                this.webView.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + queryParameter)));
            }
            return true;
        }
        if (url.startsWith("tel:")) {
            // DIAL opens the dialer with the number filled in and does not place the call, so no
            // call permission is needed.
            Intent dialIntent = new Intent("android.intent.action.DIAL", Uri.parse(url));
            this.webView.getContext().startActivity(dialIntent);
            return true;
        }
        return false;
    }
}
