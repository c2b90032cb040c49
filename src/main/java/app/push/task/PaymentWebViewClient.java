/*
 * Drives the pop-up web view: each page start is recorded in the bridge so JsBridge can check
 * which page calls it, and a start whose URL matches the checked payment marker hides the pop-up
 * overlay. Each finished page flushes cookies and queues a contact update with its URL on the push
 * SDK's executor. shouldOverrideUrlLoading routes app links, intent URLs, external-browser links
 * and PDF links away from the web view and returns true for them. Ordinary URLs and intent: URLs
 * lacking a #Intent; part return false and load in the web view itself.
 */
package app.push.task;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.push2.ContactUpdateTask;
import app.push2.PushSdk;
import app.push2.PushSdkHolder;
import com.galvidor.casamia.R;
import util.AppConstants;

import java.net.URISyntaxException;

public final class PaymentWebViewClient extends WebViewClient {
    public final WebChromeHandler host;
    public final JsBridge bridge;

    public PaymentWebViewClient(WebChromeHandler host, JsBridge bridge) {
        this.host = host;
        this.bridge = bridge;
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        int i = AppConstants.logLevel;
        // Writes the cookies the page set to persistent storage now, rather than on the manager's
        // own schedule.
        CookieManager.getInstance().flush();
        final PushSdk pushSdk = PushSdkHolder.instance;
        // PushSdkHolder.instance must be set before any page finishes; the update runs on the SDK
        // executor, off the UI thread.
        pushSdk.executor.execute(new ContactUpdateTask(pushSdk, url, 1));
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        int i = AppConstants.logLevel;
        // Set when loading starts, before the new page's scripts can call the bridge, so JsBridge
        // checks their calls against this URL and not the previous page's.
        this.bridge.pageUrl = url;
        // Both spellings are tested because contains is case-sensitive.
        if (url.contains("guudPay") || url.contains("guudpay")) {
            WebChromeHandler chromeHandler = this.host;
            if (chromeHandler.popupOverlay.getVisibility() == View.VISIBLE) {
                chromeHandler.popupOverlay.setVisibility(View.GONE);
            }
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        int i = AppConstants.logLevel;
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        int i = AppConstants.logLevel;
        // Matched anywhere in the URL: the link opens in an outside app and the pop-up closes
        // itself through window.close; if no app handles it, the link is consumed and the pop-up
        // stays open.
        if (url.contains("fb://")) {
            try {
                this.host.webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                this.host.popupWebView.loadUrl("javascript:window.close();");
                return true;
            } catch (ActivityNotFoundException e) {
                return true;
            }
        } else if (url.startsWith("intent://")) {
            // Set only when parseUri succeeds; a parse failure goes to the outer
            // URISyntaxException handler, so the inner handler always sees a parsed intent.
            Intent intent = null;
            try {
                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // Web content must not pick a component or selector, grant URI access, or reach non-browsable activities
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                    String packageName = String.valueOf(intent.getPackage());
                    if (packageName.length() > 0 && !packageName.equals("") && !packageName.contains("null")) {
                        // A launch intent exists only when the package is installed with a
                        // launcher entry; otherwise the user is sent to that package's store page.
                        if (this.host.webView.getContext().getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
                            Log.i("---", "---");
                            Log.w("//===========//", "================================================");
                            Log.i("", "\n[A_Nice >> shouldOverrideUrlLoading() :: [웹 클라이언트]]");
                            Log.i("", "\n[success [성공] :: 외부 앱 이동 수행 실시 - intent://]");
                            Log.i("", "\n[패키지명 :: " + packageName + "]");
                            Log.w("//===========//", "================================================");
                            Log.i("---", "---");

                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            this.host.webView.getContext().startActivity(intent);

                        } else {
                            Log.i("---", "---");
                            Log.e("//===========//", "================================================");
                            Log.i("", "\n[A_Nice >> shouldOverrideUrlLoading() :: [웹 클라이언트]]");
                            Log.i("", "\n[error [에러] :: existPackage is null]");
                            Log.i("", "\n[패키지명 :: " + packageName + "]");
                            Log.e("//===========//", "================================================");
                            Log.i("---", "---");

                            // If no store app exists, this startActivity throws and the catch
                            // below retries the same store intent inside its own guard.
                            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                            storeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            storeIntent.setData(Uri.parse("market://details?id=" + packageName));
                            this.host.webView.getContext().startActivity(storeIntent);
                        }
                        return true;
                    }
                    // No package named: nothing is launched, and returning true keeps the web view
                    // from loading the intent URL.
                    Log.i("---", "---");
                    Log.e("//===========//", "================================================");
                    Log.i("", "\n[A_Nice >> shouldOverrideUrlLoading() :: [웹 클라이언트]]");
                    Log.i("", "\n[error [에러] :: PackgeName Error]");
                    Log.i("", "\n[패키지명 :: " + packageName + "]");
                    Log.e("//===========//", "================================================");
                    Log.i("---", "---");
                    return true;
                } catch (ActivityNotFoundException e) {
                    String packageName = String.valueOf(intent.getPackage());
                    if (packageName.length() > 0 && !packageName.equals("") && !packageName.contains("null")) {
                        Log.i("---", "---");
                        Log.e("//===========//", "================================================");
                        Log.i("", "\n[A_Nice >> shouldOverrideUrlLoading() :: [웹 클라이언트]]");
                        Log.i("", "\n[catch [ActivityNotFoundException] :: 외부 앱 설치 진행 실시]");
                        Log.i("", "\n[패키지명 :: " + packageName + "]");
                        Log.e("//===========//", "================================================");
                        Log.i("---", "---");

                        Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                        storeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        storeIntent.setData(Uri.parse("market://details?id=" + packageName));
                        try {
                            this.host.webView.getContext().startActivity(storeIntent);
                        } catch (ActivityNotFoundException storeMissing) {
                            // No store on the device either: the link opens nothing.
                        }

                        return true;
                    }
                    Log.i("---", "---");
                    Log.e("//===========//", "================================================");
                    Log.i("", "\n[A_Nice >> shouldOverrideUrlLoading() :: [웹 클라이언트]]");
                    Log.i("", "\n[catch [ActivityNotFoundException] :: 외부 앱 설치 실패]");
                    Log.i("", "\n[error :: PackgeName Error]");
                    Log.i("", "\n[패키지명 :: " + packageName + "]");
                    Log.e("//===========//", "================================================");
                    Log.i("---", "---");
                    return true;
                }
            } catch (URISyntaxException e) {
                Log.i("---", "---");
                Log.e("//===========//", "================================================");
                Log.i("", "\n[A_Nice >> shouldOverrideUrlLoading() :: [웹 클라이언트]]");
                Log.i("", "\n[catch [URISyntaxException] :: Intent URL Scheme 문법 오류 발생]");
                Log.e("//===========//", "================================================");
                Log.i("---", "---");
                return true;
            }
        } else if (url.contains("https://b2c.goodsflow.com/") || url.contains("goBrowser")) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW);
            webIntent.setData(Uri.parse(url));
            this.host.webView.getContext().startActivity(webIntent);
            return true;
        } else if (url.startsWith("intent:")) {
            int intentIndex = url.indexOf("#Intent;");
            if (intentIndex >= 0) {
                String target = url.substring(7, intentIndex);
                try {
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
                    viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    this.host.webView.getContext().startActivity(viewIntent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    // Whether or not the toast for the checked link type shows, the URL is
                    // consumed.
                    if (url.contains("kakaolink")) {
                        Toast.makeText(this.host.webView.getContext(), "카카오톡 앱이 존재하지 않습니다.", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    return true;
                }
            }
            // Without a #Intent; marker, the web view handles the URL itself.
            return false;
        } else if (url.endsWith(".pdf")) {
            // The PDF URL goes to a BackgroundTask on a new thread; afterwards the pop-up holding
            // this web view is closed if it is found.
            new Thread(new BackgroundTask(0, this.host, url)).start();
            View root = (View) view.getParent();
            View popupView = null;
            // Climbs the parent chain until a view with id popupRoot is found; the chain ends at a
            // parent that is not a View, which leaves popupView null.
            while (true) {
                if (root != null) {
                    if (root.getId() == R.id.popupRoot) {
                        popupView = root;
                        break;
                    }
                    ViewParent parent = root.getParent();
                    root = parent instanceof View ? (View) parent : null;
                } else {
                    break;
                }
            }
            // No enclosing pop-up: the URL is still consumed, so the web view does not load the
            // PDF itself.
            if (popupView == null) {
                return true;
            }
            // The pop-up's own web view closes itself through script; the URL is consumed whether
            // or not that view is found.
            final WebView popupWebView = (WebView) popupView.findViewById(R.id.popupWebView);
            if (popupWebView != null) {
                popupWebView.loadUrl("javascript:window.close();");
                return true;
            }
            return true;
        } else {
            return false;
        }
    }
}
