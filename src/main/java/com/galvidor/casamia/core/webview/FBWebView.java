/*
 * A WebView that ties payment handling, a JavaScript bridge and file-chooser results together.
 * setPaymentWebModule must run before the view is used. It creates the WebViewHandler, the
 * WebChromeHandler and the JsBridge, points each back at this view and its hosting activity, and
 * applies the WebView settings. Later, handleActivityResult finishes a chooser that the chrome
 * handler opened, handing the picked or captured image URI to the page through the stored
 * filePathCallback. setAdditionalAgent appends text to the user agent after saving the original in
 * LocalStore.
 */
package com.galvidor.casamia.core.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galvidor.casamia.core.dao.FcmDao;
import com.galvidor.casamia.view.MainActivity;

import java.util.Objects;

import app.webbridge.JsBridge;

import download.PaymentDownloadListener;

import payment.PaymentWebModule;

import storage.LocalStore;

import app.push.BaseWebActivity;
import app.push.task.WebChromeHandler;
import app.push.task.WebViewHandler;

import text.StringUtil;

import util.AppConstants;

public class FBWebView extends WebView {
    public final Context context;
    public WebChromeHandler chromeHandler;
    public WebViewHandler webViewHandler;
    public JsBridge jsBridge;

    public FBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 파일 선택 결과를 웹뷰로 전달
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public final void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // chromeHandler is read without a null check when requestCode is 2, so setPaymentWebModule
        // must have run first.
        WebChromeHandler webChrome = chromeHandler;
        Objects.toString(data);
        int code = AppConstants.CODE;
        // Only request code 2 is handled; any other code leaves the chooser state untouched.
        if (requestCode == 2) {
            ValueCallback filePathCallback = webChrome.filePathCallback;
            if (filePathCallback != null) {
                // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED. Any other result code
                // leaves the callback pending.
                if (resultCode == -1) {
                    // The pick is the result's data URI, else the first item of its clip data. A
                    // result with neither, or no result intent, is treated as a camera capture. The
                    // photo's path was stored in cameraImagePath before the chooser opened.
                    Uri pickedData = data == null ? null : data.getData();
                    if (pickedData == null && data != null && data.getClipData() != null) {
                        pickedData = data.getClipData().getItemAt(0).getUri();
                    }
                    boolean isCameraResult = pickedData == null;
                    View webView = webChrome.webView;
                    Uri[] uris;
                    if (!isCameraResult) {
                        uris = new Uri[1];
                        String uri = pickedData.toString();
                        Uri pickedUri = Uri.parse(uri);
                        Objects.toString(pickedUri);
                        // When the rotation is above 0, the image is decoded to a bitmap and
                        // stored again as a new URI. For example, on API 30 with rotation 90 the
                        // image is reinserted, while with rotation 0 the picked URI is passed on
                        // as it is.
                        int imageRotation = WebChromeHandler.getImageRotation(webView.getContext(), pickedUri, isCameraResult);
                        // When acceptsVideo is set, the URI passes through unchanged with no
                        // bitmap step, even if the rotation is above 0.
                        if (webChrome.acceptsVideo) {
                            uris[0] = Uri.parse(uri);
                        } else if (Build.VERSION.SDK_INT >= 29 && imageRotation > 0) {
                            // Android 10+: Use bitmap if rotation is needed
                            Bitmap rotatedBitmap = webChrome.decodeBitmapSafe(uri);
                            uris[0] = WebChromeHandler.insertBitmapAsUri(webView.getContext(), rotatedBitmap);
                        } else if (Build.VERSION.SDK_INT <= 28 && imageRotation > 0) {
                            // Android 9 and below: Handle automatic rotation properly
                            Bitmap bmRotated = webChrome.decodeRotatedBitmap(imageRotation, uri);
                            uris[0] = WebChromeHandler.insertBitmapAsUri(webView.getContext(), bmRotated);
                        } else {
                            uris[0] = Uri.parse(uri);
                        }
                    } else {

                        Objects.toString(data);
                        uris = new Uri[1];
                        String cameraImagePath = webChrome.cameraImagePath;

                        Uri cameraUri = Uri.parse(cameraImagePath);
                        int imageRotation = WebChromeHandler.getImageRotation(webView.getContext(), cameraUri, isCameraResult);

                        // On API 29 and above, every camera capture goes through decodeBitmapSafe
                        // and gets a new URI whatever its rotation. Below API 29, only a rotated
                        // capture does.
                        if (Build.VERSION.SDK_INT >= 29) {
                            // Android 10+: Always use bitmap method
                            Bitmap rotatedBitmap = webChrome.decodeBitmapSafe(cameraImagePath);
                            uris[0] = WebChromeHandler.insertBitmapAsUri(webView.getContext(), rotatedBitmap);
                        } else if (Build.VERSION.SDK_INT <= 28 && imageRotation > 0) {
                            // Android 9 and below: Handle automatic rotation properly
                            Bitmap bmRotated = webChrome.decodeRotatedBitmap(imageRotation, cameraImagePath);
                            uris[0] = WebChromeHandler.insertBitmapAsUri(webView.getContext(), bmRotated);
                        } else {
                            uris[0] = Uri.parse(cameraImagePath);
                        }

                    }
                    // WebView expects each chooser callback to be answered once. Clearing it and
                    // cameraImagePath afterwards lets the next chooser start fresh.
                    webChrome.filePathCallback.onReceiveValue(uris);
                    webChrome.filePathCallback = null;
                    webChrome.cameraImagePath = null;
                } else if (resultCode == 0) {
                    // A null value tells the page that the chooser was cancelled and no file was
                    // chosen.
                    filePathCallback.onReceiveValue(null);
                    webChrome.filePathCallback = null;
                    webChrome.cameraImagePath = null;
                }
            }
        }

        Objects.toString(data);

    }

    public JsBridge getJsManager() {
        return jsBridge;
    }

    public void setAdditionalAgent(String additionalAgent) {
        String userAgentString = getSettings().getUserAgentString();
        LocalStore.getInstance().put("웹뷰버전", userAgentString);
        int code = AppConstants.CODE;
        // The combined string replaces the user agent for all later page loads in this view.
        String newUserAgent = StringUtil.concat(userAgentString, additionalAgent);
        getSettings().setUserAgentString(newUserAgent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setPaymentWebModule(PaymentWebModule paymentWebModule) {
        int code = AppConstants.CODE;

        WebViewHandler handler = new WebViewHandler();
        handler.webView = this;
        // Only the main screen opens goNewPage links in the sub screen.
        handler.activity = getContext() instanceof MainActivity ? (MainActivity) getContext() : null;

        handler.urlHandler = paymentWebModule;
        // The payment module gets a reference back to this view here; configureWebView is then
        // called on it after the base settings are applied.
        paymentWebModule.setWebView(this);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        this.webViewHandler = handler;

        WebChromeHandler chromeClient = new WebChromeHandler();
        chromeClient.activity = null;
        // These casts need the hosting context to be an Activity that is also a BaseWebActivity;
        // any other context throws ClassCastException.
        chromeClient.activity = (Activity) getContext();
        // The pop-up bridge and the page bridge reach the activity through these.
        chromeClient.activityHost = (BaseWebActivity) getContext();
        new Application();
        chromeClient.acceptsVideo = false;
        chromeClient.webView = this;
        chromeClient.context = context;

        chromeHandler = chromeClient;


        JsBridge newBridge = new JsBridge();
        new FcmDao();
        newBridge.webView = this;
        newBridge.host = chromeClient.activityHost;
        this.jsBridge = newBridge;

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        // Page scripts reach the bridge under the name JavascriptInterface, and only the bridge
        // methods exposed to JavaScript can be called.
        addJavascriptInterface(jsBridge, "JavascriptInterface");

        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        // Text zoom is fixed at 100 percent, so the system font size setting does not scale the
        // pages.
        getSettings().setTextZoom(100);

        // configureWebView runs before the cache and window settings below, so those lines win
        // over any of the same settings it makes.
        paymentWebModule.configureWebView(this);

        setWebChromeClient(chromeHandler);
        setWebViewClient(webViewHandler);


        WebSettings webSettings = getSettings();
        // Mode 2 is WebSettings.LOAD_NO_CACHE, so pages are always fetched from the network.
        webSettings.setCacheMode(2);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // With multiple windows supported and automatic opening allowed, a page's window.open call
        // reaches the chrome handler's onCreateWindow.
        webSettings.setSupportMultipleWindows(true);

        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        setWebContentsDebuggingEnabled(true);
        setWebContentsDebuggingEnabled(false);

        getSettings().setDomStorageEnabled(true);
        getSettings().setDatabaseEnabled(true);

        // Files that the page starts to download are handed to PaymentDownloadListener together
        // with this view.
        setDownloadListener(new PaymentDownloadListener(this));

    }

    @Override
    public WebChromeHandler getWebChromeClient() {
        // Returns the typed handler stored here rather than asking WebView, so the result is null
        // until setPaymentWebModule has run.
        return chromeHandler;
    }

    @Override
    public WebViewHandler getWebViewClient() {
        return webViewHandler;
    }


}
