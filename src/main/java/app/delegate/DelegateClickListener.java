package app.delegate;

import android.view.View;
import android.webkit.WebView;

import app.push.task.WebChromeHandler;

/**
 * The pop-up's close button: the opener's chrome client closes its pop-up window, as when the page
 * calls window.close().
 */
public final class DelegateClickListener implements View.OnClickListener {
    public final WebView webView;
    public final int mode;

    public DelegateClickListener(WebView webView, int mode) {
        this.webView = webView;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        WebChromeHandler chromeHandler = (WebChromeHandler) this.webView.getWebChromeClient();
        chromeHandler.onCloseWindow(chromeHandler.popupWebView);
    }
}
