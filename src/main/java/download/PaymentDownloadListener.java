package download;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.galvidor.casamia.core.webview.FBWebView;

/**
 * A download that a page in the main web view starts is handed to the system, which opens or saves
 * it in the app that takes the URL.
 */
public final class PaymentDownloadListener implements DownloadListener {
    public final FBWebView webView;

    public PaymentDownloadListener(FBWebView webView) {
        this.webView = webView;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        this.webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
