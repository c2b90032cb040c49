package payment;

import android.webkit.WebView;

import com.galvidor.casamia.core.webview.FBWebView;

/**
 * A web payment module: FBWebView hands it the web view, lets it set the view up, and offers it
 * every URL before its own rules (a true from handleUrl means the module took the URL).
 */
public interface PaymentWebModule {
    void setWebView(FBWebView fbWebView);

    void configureWebView(FBWebView fbWebView);

    boolean handleUrl(WebView webView, String url);
}
