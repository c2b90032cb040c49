package app.push.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.SslErrorHandler;

import androidx.appcompat.app.AlertDialog;

import com.galvidor.casamia.core.webview.FBWebView;
import com.galvidor.casamia.view.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.Map;

import testsupport.RestStandIn;

/** Links the main web view sends out of the app, and SSL errors. */
@RunWith(RobolectricTestRunner.class)
public class WebViewHandlerTest {
    @Rule
    public final RestStandIn rest = new RestStandIn();

    private MainActivity main;
    private FBWebView web;

    @Before
    public void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = main.getWebView();
        // Draining the start made during setup means later reads see only activities the web view
        // client starts.
        shadowOf(main).getNextStartedActivity(); // the intro
    }

    private Intent open(String url) {
        // The URL is the assertion message, so a failure names the link that was not overridden;
        // the override must return true before the started intent is read.
        assertTrue(url, web.getWebViewClient().shouldOverrideUrlLoading(web, url));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void outboundLinksStartTheirApps() {
        Intent browser = open("https://b2c.goodsflow.com/tracking?no=1");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://b2c.goodsflow.com/tracking?no=1", browser.getDataString());

        Intent kakao = open("intent://send?msg=1#Intent;scheme=kakaolink;package=com.kakao.talk;end");
        assertEquals(Intent.ACTION_VIEW, kakao.getAction());
        assertEquals("kakaolink://send?msg=1", kakao.getDataString());

        // A store web link and a market: link must both end up as the same market: URI.
        assertEquals("market://details?id=com.kakao.talk",
                open("https://play.google.com/store/apps/details?id=com.kakao.talk").getDataString());
        assertEquals("market://details?id=com.kakao.talk", open("market://details?id=com.kakao.talk").getDataString());
        assertEquals("tel:0212345678", open("tel:0212345678").getDataString());
    }

    @Test
    public void shopPagesStayInTheWebView() {
        for (String url : new String[]{"https://shop.go.example/goods/1", "https://mobile.inicis.com/smart/payment/",
                "http://shop.go.example/cart", "javascript:void(0)"}) {
            // False means the web view loads the URL itself, and this holds for javascript: URLs
            // too.
            assertFalse(url, web.getWebViewClient().shouldOverrideUrlLoading(web, url));
        }
        // Null proves that none of the four URLs started an activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void sslErrorIsCancelledAndLogged() {
        SslErrorHandler handler = new SslErrorHandler();
        // Both certificate dates are the current time; the error only needs some certificate to
        // carry.
        SslError error = new SslError(SslError.SSL_UNTRUSTED,
                new SslCertificate("shop.go.example", "unknown", new Date(), new Date()), "https://shop.go.example/main");

        web.getWebViewClient().onReceivedSslError(web, handler, error);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button is the path that must cancel the handler, and the looper is idled so
        // work the click posted has run before the check.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(handler).wasCancelCalled());

        RestStandIn.waitFor(() -> !rest.server.appLogs.isEmpty());
        Map<String, String> log = rest.server.appLogs.get(0);
        assertEquals("SSL인증서 오류", log.get("EVENT"));
        assertEquals("SSL error", log.get("ACTION"));
        assertEquals("S", log.get("RETURN_CODE"));
        assertEquals(error.toString(), log.get("RETURN_MSG"));
    }
}
