// Stand-in for the Adjust web bridge (outside code, not served): it puts an "AdjustBridge" object
// into the web view and keeps what the app and the page hand it; nothing is sent anywhere.
package com.adjust.sdk.webbridge;

import android.app.Application;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public final class AdjustBridge {
    public static Application application;
    public static WebView webView;
    /** What pages passed to AdjustBridge.trackEvent, oldest first. */
    public static final List<String> trackedEvents = new ArrayList<>();

    private AdjustBridge() {
    }

    public static void registerAndGetInstance(Application app, WebView view) {
        application = app;
        setWebView(view);
    }

    public static void setWebView(WebView view) {
        webView = view;
        view.getSettings().setJavaScriptEnabled(true);
        view.addJavascriptInterface(new PageInterface(), "AdjustBridge");
    }

    public static void unregister() {
        if (webView != null) {
            webView.removeJavascriptInterface("AdjustBridge");
        }
        webView = null;
    }

    /** What a page reaches as window.AdjustBridge. */
    public static final class PageInterface {
        @JavascriptInterface
        public void trackEvent(String event) {
            trackedEvents.add(event);
        }
    }
}
