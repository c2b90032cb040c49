package app.applink;

import android.webkit.WebView;

import com.galvidor.casamia.view.MainActivity;

/**
 * Opens a stored app link in the main web view: mode 5 when MainActivity resumes, mode 1 when the
 * web view starts its first page.
 */
public final class AppLinkRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final WebView webView;
    public final String url;

    /** The flag MainActivity passes (false) changes nothing here. */
    public AppLinkRunnable(MainActivity activity, String url, int mode, boolean flag) {
        this.mode = mode;
        this.activity = activity;
        this.webView = null;
        this.url = url;
    }

    public AppLinkRunnable(int mode, WebView webView, String url) {
        this.mode = mode;
        this.activity = null;
        this.webView = webView;
        this.url = url;
    }

    @Override
    public void run() {
        WebView target = webView != null ? webView : activity.getWebView();
        target.loadUrl(url);
    }
}
