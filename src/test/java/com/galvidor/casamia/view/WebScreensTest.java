/*
 * Checks MainActivity's web view setup: the start URL, the user-agent suffix, the URL handler and
 * the JavaScript bridge. It follows a goNewPage link that opens SubActivity for request 1, and
 * checks main's reaction to the sub screen's two result codes. It also covers activity results
 * that carry only clip data or no intent, and EventBus registration ending on destroy. startMain
 * idles the main looper after setup, so loads the activity posted have run before any assert.
 */
package com.galvidor.casamia.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;

import util.AppUtil;
import com.galvidor.casamia.R;
import com.galvidor.casamia.core.webview.FBWebView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.events.CardWebViewClient;
import testsupport.RestStandIn;

/** The main storefront screen and the sub web screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    @Rule
    public final RestStandIn rest = new RestStandIn();

    private static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void mainLoadsStorefrontWithAppAgentAndPaymentModule() {
        MainActivity main = startMain();
        FBWebView web = main.getWebView();

        assertEquals(main.getString(R.string.app_main_url), shadowOf(web).getLastLoadedUrl());
        // The agent ends with four parts, each after a double slash: a string resource, the device
        // id, a name-based UUID built from the bytes of shop_adjust, and the literal 1.0.56.
        String agent = "//" + main.getString(2131820951) + "//" + AppUtil.deviceId() + "//"
                + UUID.nameUUIDFromBytes("shop_adjust".getBytes(StandardCharsets.UTF_8)) + "//1.0.56";
        // endsWith leaves the platform's own agent in front free to vary; the message argument
        // shows the real agent on failure.
        assertTrue(web.getSettings().getUserAgentString(), web.getSettings().getUserAgentString().endsWith(agent));
        assertTrue(web.getWebViewClient().urlHandler instanceof CardWebViewClient);
        // The JS manager must be registered under the name JavascriptInterface and must be hosted
        // by main itself.
        assertEquals(web.getJsManager(), shadowOf(web).getJavascriptInterface("JavascriptInterface"));
        assertEquals(main, web.getJsManager().host);
    }

    @Test
    public void goNewPageOpensSubScreenWhoseRefreshingCloseReloadsMain() {
        MainActivity main = startMain();
        // Drains the intro start made during setup, so the next started activity found is the sub
        // screen.
        shadowOf(main).getNextStartedActivityForResult(); // the intro
        String page = "https://shop.go.example/event?goNewPage=Y";

        // Returning true means main's web view does not load the URL itself; main starts
        // SubActivity for request code 1 instead.
        assertTrue(main.getWebView().getWebViewClient().shouldOverrideUrlLoading(main.getWebView(), page));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SubActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);

        SubActivity sub = Robolectric.buildActivity(SubActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page, shadowOf(sub.getWebView()).getLastLoadedUrl());
        // A sub screen never opens another one.
        assertNull(sub.getWebView().getWebViewClient().activity);

        // backWithRefresh finishes the sub screen with result 1100, which main answers by loading
        // its start URL again.
        sub.getWebView().getJsManager().backWithRefresh();
        assertTrue(sub.isFinishing());
        assertEquals(1100, shadowOf(sub).getResultCode());

        main.getWebView().loadUrl(page); // where the user went on main meanwhile
        // Result 1100 with no intent is enough for main to reload the start URL, replacing the
        // page loaded just before.
        shadowOf(main).receiveResult(started.intent, 1100, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.app_main_url), shadowOf(main.getWebView()).getLastLoadedUrl());

        // A plain back (1000, no refresh) leaves main where it is.
        SubActivity again = Robolectric.buildActivity(SubActivity.class, started.intent).setup().get();
        // A second sub screen built from the same intent tests a plain back against the same main.
        again.getWebView().getJsManager().back();
        assertEquals(1000, shadowOf(again).getResultCode());
        main.getWebView().loadUrl(page);
        shadowOf(main).receiveResult(started.intent, 1000, shadowOf(again).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Main's last URL is still the page, so result 1000 causes no load.
        assertEquals(page, shadowOf(main.getWebView()).getLastLoadedUrl());
    }

    /** A pick handed back as clip data alone reaches the page; a closed request 8 hands back no intent. */
    @Test
    public void resultsWithoutADataUriOrIntent() {
        MainActivity main = startMain();
        List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> page = answers::add;
        // Setting the chrome client's filePathCallback puts the page in a waiting state that the
        // next result answers.
        main.getWebView().getWebChromeClient().filePathCallback = page;
        Uri picked = Uri.parse("content://media/external/images/media/7");
        Intent result = new Intent();
        // The result has no data URI, only clip data with one item, yet request 2 still hands the
        // page an array holding that one URI.
        result.setClipData(ClipData.newRawUri("", picked));
        main.onActivityResult(2, Activity.RESULT_OK, result);
        assertArrayEquals(new Uri[]{picked}, answers.get(0));

        // A cancelled request 8 with a null intent must not throw; the test passes simply by
        // returning.
        main.onActivityResult(8, Activity.RESULT_CANCELED, null);
    }

    /** A destroyed main screen is no longer sent the URL events. */
    @Test
    public void destroyedMainLeavesTheEventBus() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup registers main with the default EventBus, and destroy must unregister it.
        assertTrue(EventBus.getDefault().isRegistered(controller.get()));
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(controller.get()));
    }
}
