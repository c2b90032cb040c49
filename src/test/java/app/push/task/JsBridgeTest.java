/*
 * These tests exercise the JsBridge of a pop-up window. The page opens a window through the chrome
 * client, the pop-up's client reports a page start, and then the bridge registered as
 * JavascriptInterface is called directly. A page off the shop changes nothing. A shop page's calls
 * act on the main screen behind the pop-up: its preferences, push identity, sharing, navigation
 * and logout.
 */
package app.push.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.adjust.sdk.webbridge.AdjustBridge;
import com.fingerpush.android.web.FingerPushWebInterface;
import com.galvidor.casamia.core.webview.FBWebView;
import com.galvidor.casamia.view.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.RestStandIn;

/** The pop-up web view's bridge: a shop page in a window a page opens reaches the screen behind it, no other page does. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    @Rule
    public final RestStandIn rest = new RestStandIn();
    /**
     * This is the login JSON the page posts; the tests read its userId back from AppPreferences to
     * see whether the bridge acted.
     */
    private static final String LOGIN = "{\"custNo\":\"C9\",\"userId\":\"park\",\"autoLogin\":\"Y\",\"loginToken\":\"T9\"}";

    /** The page opens a pop-up window that starts the page at url; its bridge. */
    private static JsBridge popUpBridge(MainActivity main, String url) {
        FBWebView view = main.getWebView();
        // The chrome client puts the new pop-up web view into the message's transport, which is
        // how the test gets hold of the pop-up.
        WebView.WebViewTransport transport = view.new WebViewTransport();
        view.getWebChromeClient().onCreateWindow(view, false, true,
                Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        WebView popUp = transport.getWebView();
        assertSame(popUp, AdjustBridge.webView);
        // The page start carries the URL that the bridge's checks go by, so it is reported before
        // the bridge is used.
        shadowOf(popUp).getWebViewClient().onPageStarted(popUp, url, null);
        return (JsBridge) shadowOf(popUp).getJavascriptInterface("JavascriptInterface");
    }

    @Test
    public void popUpPageOffTheShopReachesNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This host begins with the shop's host but belongs to another domain, so the login must
        // be refused and no userId stored.
        popUpBridge(main, "https://shop.go.example.ads.example/login").loginSuccess(LOGIN);
        assertNull(AppPreferences.getInstance().getString("userId", null));
    }

    @Test
    public void popUpPageLogsInSharesAndNavigatesTheScreenBehindIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FBWebView view = main.getWebView();
        JsBridge page = popUpBridge(main, "https://shop.go.example/member/auth/login");

        page.loginSuccess(LOGIN);
        assertEquals("park", AppPreferences.getInstance().getString("userId", null));
        // loginSuccessChild sets the identity that the main view's push interface later reports in
        // its getDeviceInfo reply.
        page.loginSuccessChild("C200");
        FingerPushWebInterface fingerPush = (FingerPushWebInterface) shadowOf(view).getJavascriptInterface("FingerPushWebInterface");
        fingerPush.postMessage("{\"FingerHandlerEventKey\":\"getDeviceInfo\",\"FingerHandlerParamKey\":{\"fnc\":\"f\"}}");
        // The reply is evaluated on the main thread, so the looper is idled before the script is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("\"identity\":\"C200\""));

        page.shareSnsLink("hello");
        // Sharing starts a chooser, and the intent it wraps carries the text.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hello", share.getStringExtra(Intent.EXTRA_TEXT));
        // The relative path is resolved against the shop's origin and loaded in the main view, not
        // in the pop-up.
        page.loadUrl("/cart");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://shop.go.example/cart", shadowOf(view).getLastLoadedUrl());
        page.logOut();
        // Logout leaves userId as an empty string rather than removing it.
        assertEquals("", AppPreferences.getInstance().getString("userId", null));
    }
}
