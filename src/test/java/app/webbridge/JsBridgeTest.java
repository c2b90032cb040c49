package app.webbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.webbridge.AdjustBridge;
import com.fingerpush.android.FingerPushListener;
import com.fingerpush.android.FingerPushManager;
import com.fingerpush.android.web.FingerPushWebInterface;
import com.galvidor.casamia.view.IntroActivity;
import com.galvidor.casamia.view.MainActivity;
import com.galvidor.casamia.view.SubActivity;
import com.kakao.ad.common.json.Event;
import com.kakao.ad.common.json.Purchase;
import com.kakao.ad.common.json.Search;
import com.kakao.ad.common.json.ViewContent;
import com.kakao.ad.tracker.KakaoAdTracker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.push.task.AppPreferences;
import storage.LocalStore;
import testsupport.RestStandIn;

/** The main web view's page bridge (window.JavascriptInterface), called as a page would. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    /**
     * Relative paths from the page are resolved against this origin in the share and loadUrl
     * tests.
     */
    private static final String BASE = "https://shop.go.example";

    @Rule
    public final RestStandIn rest = new RestStandIn();

    private MainActivity main;
    private JsBridge page;

    @Before
    public void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = main.getWebView().getJsManager();
        // Drops the intro start so later reads see only what the bridge starts.
        shadowOf(main).getNextStartedActivityForResult(); // the intro
    }

    /**
     * Returns the last URL passed to loadUrl, which covers both plain page loads and javascript:
     * callbacks; some tests call it only to drain the looper.
     */
    private String pageScript() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main.getWebView()).getLastLoadedUrl();
    }

    /** What the FingerPush stand-in keeps for this device (identity, push, adPush). */
    private JSONObject fingerPushDevice() {
        // The one-element array lets the anonymous listener hand its result out; it stays null if
        // onError is called instead.
        JSONObject[] device = new JSONObject[1];
        FingerPushManager.getInstance(main).getDeviceInfo(new FingerPushListener() {
            @Override
            public void onComplete(String code, String message, Object data) {
                device[0] = (JSONObject) data;
            }

            @Override
            public void onError(String code, String message) {
            }
        });
        // Idled so a callback posted to the main looper has run before the array is read.
        shadowOf(Looper.getMainLooper()).idle();
        return device[0];
    }

    /**
     * Idles before the click so the dialog is shown, and again after it so work posted by the
     * positive button has run.
     */
    private static void confirmLatestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String pref(String key) {
        // String.valueOf turns a missing key into "null" and a boolean into "true" or "false", so
        // every assertion compares text.
        return String.valueOf(AppPreferences.getInstance().sharedPreferences.getAll().get(key));
    }

    @Test
    public void loginWithAutoLoginStoresTheUserAndLinksPushAndCrashReports() throws Exception {
        String answer = "{\"custNo\":\"C100\",\"userId\":\"kim\",\"autoLogin\":\"Y\",\"loginToken\":\"T1\"}";
        // The stored choice is Y while the push library is switched off, so the final assertion
        // shows that login pushes the stored choice to the library.
        AppPreferences.getInstance().putString("push", "Y");
        FingerPushManager.getInstance(main).setPushEnable(false, null);
        page.loginSuccess(answer);

        RestStandIn.waitFor(() -> !rest.server.pushInfos.isEmpty());
        Map<String, String> posted = rest.server.pushInfos.get(0);
        assertEquals("kim", posted.get("userId"));
        assertEquals("C100", posted.get("custNo"));
        // Matches the stored Y even though the library was switched off.
        assertEquals("Y", posted.get("isPushEnabled"));
        assertEquals("kim", pref("userId"));
        assertEquals("T1", pref("login_token"));
        assertEquals("C100", pref("crm_id"));
        assertEquals("true", pref("login_state"));
        assertEquals("true", pref("login_cache"));
        assertEquals(answer, LocalStore.getInstance().keys.get("loginData"));
        // The crash report user id is set asynchronously, to the customer number and not to the
        // user id.
        RestStandIn.waitFor(() -> "C100".equals(LocalStore.getInstance().core.getController().getMetadata().getUserId().getReference()));
        // The FingerPush identity is the customer number; a second later the push SDK gets the stored choices.
        assertEquals("C100", fingerPushDevice().getString("identity"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(fingerPushDevice().getBoolean("push"));
    }

    @Test
    public void loginWithoutAutoLoginIsNotCachedAndLogoutClearsIt() {
        // With autoLogin N the user is still stored, but login_cache becomes false.
        page.loginSuccess("{\"custNo\":\"C7\",\"userId\":\"lee\",\"autoLogin\":\"N\",\"loginToken\":\"T2\"}");
        assertEquals("false", pref("login_cache"));
        assertEquals("lee", pref("userId"));

        // logOut empties the values rather than removing them, so pref returns "" and not "null".
        page.logOut();
        assertEquals("", pref("userId"));
        assertEquals("", pref("crm_id"));
        assertEquals("N", pref("auto_login"));
        assertEquals("false", pref("login_state"));
    }

    @Test
    public void pushSwitchesTurnOffOnYOnOtherValuesAndOpenSettingsOnD() throws Exception {
        // A sub screen opened and closed before: the answers still go to the page that asked.
        Bundle bundle = new Bundle();
        bundle.putString("bundle_key_url", BASE + "/sub");
        Robolectric.buildActivity(SubActivity.class, new Intent().putExtra("intent_key", bundle)).setup().pause().stop().destroy();
        // The argument is read as the page's current state and flipped: Y stores N, loads
        // setPushEnabled('N') into the page and turns the library's push flag off.
        page.getPushEnabled("Y");
        assertEquals("N", pref("push"));
        assertEquals("javascript:setPushEnabled('N');", pageScript());
        assertFalse(fingerPushDevice().getBoolean("push"));

        // Any value other than Y turns the setting on, so N gives Y.
        page.getEventEnabled("N");
        assertEquals("Y", pref("event_push_enable"));
        assertEquals("javascript:setEventEnabled('Y');", pageScript());

        // The combined switch sets push and event_push_enable together, with the same flip rule.
        page.getPushEventEnabled("Y");
        pageScript();
        assertEquals("N", pref("push"));
        assertEquals("N", pref("event_push_enable"));
        page.getPushEventEnabled("N");
        pageScript();
        assertEquals("Y", pref("push"));
        assertEquals("Y", pref("event_push_enable"));

        // D changes no setting; instead it opens the system notification settings for this
        // package.
        page.getEventEnabled("D");
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(main.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void pushReadFlagGoesToThePage() {
        // While push_read has never been set the page gets N, and once it is stored true the page
        // gets Y.
        page.getPushRead();
        assertEquals("javascript:setPushRead('N');", pageScript());
        AppPreferences.getInstance().putBoolean("push_read", true);
        page.getPushRead();
        assertEquals("javascript:setPushRead('Y');", pageScript());
    }

    @Test
    public void shareAndCopy() {
        // The path is joined to BASE, and the started activity wraps the share intent that carries
        // the full link as EXTRA_TEXT.
        page.externalShare("/goods/12");
        Intent link = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(BASE + "/goods/12", link.getStringExtra(Intent.EXTRA_TEXT));

        page.shareSnsLink("look at this");
        Intent text = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("look at this", text.getStringExtra(Intent.EXTRA_TEXT));

        page.copyClipBoard("CODE-42");
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        assertEquals("CODE-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The toast text is compared with a string resource looked up by its numeric id.
        assertEquals(main.getString(2131820737), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedContactIsHandedToThePageFunction() {
        // With the permission already granted, getContacts goes straight to the phone picker.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        page.getContacts("fnSetContact");
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(Phone.CONTENT_URI, pick.intent.getData());

        Uri contact = Uri.withAppendedPath(Phone.CONTENT_URI, "7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER));
        // The name contains quotes, so the callback must escape them: Kim "Jr" becomes "Kim
        // \"Jr\"" inside the script.
        cursor.setResults(new Object[][]{{"Kim \"Jr\"", "010-1234-5678"}});
        // The resolver returns this cursor only for the exact URI that the picker result carries.
        shadowOf(main.getContentResolver()).setCursor(contact, cursor);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));
        assertEquals("javascript:fnSetContact(\"Kim \\\"Jr\\\"\",\"010-1234-5678\");", pageScript());
    }

    @Test
    public void contactsPermissionAskedOnlyAfterARationaleElseSettingsDialog() {
        // With no permission and no rationale, a dialog appears; its positive button opens the
        // app's details settings instead of requesting the permission.
        page.getContacts("fn");
        confirmLatestDialog();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        // Once a rationale would be shown, the bridge requests READ_CONTACTS with request code 64.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        page.getContacts("fn");
        assertEquals(64, shadowOf(main).getLastRequestedPermission().requestCode);
        // Grant result 0 is PERMISSION_GRANTED, which lets the pick proceed.
        main.onRequestPermissionsResult(64, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{0});
        assertEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void navigationLoadsPagesAndOpensOutside() {
        // The path is resolved against BASE and loaded as a page.
        page.loadUrl("/event/list");
        assertEquals(BASE + "/event/list", pageScript());

        page.openBrowser("https://news.example/a");
        assertEquals(Uri.parse("https://news.example/a"), shadowOf(main).getNextStartedActivity().getData());
        // updateStore opens the market page for the app's own package.
        page.updateStore();
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

        // Main: back steps the web view's own history, only when it has some; backWithRefresh does nothing.
        page.back();
        pageScript();
        assertEquals(0, shadowOf(main.getWebView()).getGoBackInvocations());
        shadowOf(main.getWebView()).setCanGoBack(true);
        // Both back and backWithRefresh are called while history exists, yet only one goBack is
        // counted, and the main activity stays open.
        page.back();
        page.backWithRefresh();
        pageScript();
        assertEquals(1, shadowOf(main.getWebView()).getGoBackInvocations());
        assertFalse(main.isFinishing());
    }

    @Test
    public void subScreenBackClosesWithOrWithoutRefreshingMain() {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_key_url", BASE + "/sub");
        Intent start = new Intent().putExtra("intent_key", bundle);
        // A sub screen is started with its page URL in a bundle under intent_key.
        SubActivity sub = Robolectric.buildActivity(SubActivity.class, start).setup().get();
        // On a sub screen, back finishes the activity with result code 1000 and is_refresh false;
        // the default of true in getBooleanExtra makes a missing extra fail the check.
        sub.getWebView().getJsManager().back();
        assertTrue(sub.isFinishing());
        assertEquals(1000, shadowOf(sub).getResultCode());
        assertFalse(shadowOf(sub).getResultIntent().getBooleanExtra("is_refresh", true));

        sub = Robolectric.buildActivity(SubActivity.class, start).setup().get();
        // A second sub instance is used because the first is already finishing; backWithRefresh
        // gives 1100 instead.
        sub.getWebView().getJsManager().backWithRefresh();
        assertEquals(1100, shadowOf(sub).getResultCode());
    }

    @Test
    public void cacheDeletedOnlyAfterConfirming() throws Exception {
        File cached = new File(main.getCacheDir(), "web/page.bin");
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        // cacheDel only shows a dialog, so the file survives until the positive button is clicked.
        page.cacheDel();
        assertTrue(cached.exists());
        confirmLatestDialog();
        assertFalse(cached.exists());
    }

    @Test
    public void mainPageLoadedClosesTheIntroAfterTheFirstVisit() throws Exception {
        // The intro's device checks fail here and end the process 2 s later: the clock is never moved.
        Activity intro = Robolectric.buildActivity(IntroActivity.class).create().get();
        // On a first visit the intro must stay open; the sleep and idle give off-thread work time
        // to post back before the check.
        page.mainLoadCompleted();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(intro.isFinishing()); // first visit: the permission screen follows the intro

        // With first_visit false the same call finishes the intro, which the test checks by
        // polling.
        AppPreferences.getInstance().putBoolean("first_visit", false);
        page.mainLoadCompleted();
        RestStandIn.waitFor(intro::isFinishing);
    }

    @Test
    public void adEventsReachTheTrackerWithParsedProducts() {
        List<Event> sent = KakaoAdTracker.getInstance().sentEvents;
        sent.clear();
        // Quantities and prices arrive as strings and are parsed: 3 and 45000 become the totals,
        // and each product gets int quantity and price, so Lamp gives 2 and 7500.
        page.purchase("{\"totalQuantity\":\"3\",\"totalPrice\":\"45000\",\"product\":["
                + "{\"name\":\"Sofa\",\"quantity\":\"1\",\"price\":\"30000\"},{\"name\":\"Lamp\",\"quantity\":\"2\",\"price\":\"7500\"}]}");
        // A purchase with no product array yields an empty product list.
        page.purchase("{\"totalQuantity\":\"0\",\"totalPrice\":\"0\"}");
        page.search("table");
        page.viewCart();
        page.viewContent("G-9");

        Purchase purchase = (Purchase) sent.get(0);
        assertEquals(3, purchase.total_quantity);
        assertEquals(45000.0, purchase.total_price, 0);
        // The currency is KRW even though the page sends none.
        assertEquals("KRW", purchase.currency.getCurrencyCode());
        assertEquals("Lamp", purchase.products.get(1).name);
        assertEquals(2, purchase.products.get(1).quantity);
        assertEquals(7500, purchase.products.get(1).price);
        assertTrue(((Purchase) sent.get(1)).products.isEmpty());
        assertEquals("table", ((Search) sent.get(2)).search_string);
        assertEquals("ViewCart", sent.get(3).tag);
        assertEquals("G-9", ((ViewContent) sent.get(4)).content_id);
    }

    @Test
    public void fingerPushCommandsFromThePage() {
        FingerPushWebInterface fingerPush = (FingerPushWebInterface) shadowOf(main.getWebView())
                .getJavascriptInterface("FingerPushWebInterface");
        fingerPush.postMessage("{\"FingerHandlerEventKey\":\"setUniqueIdentity\"}"); // no parameters: ignored
        fingerPush.postMessage("{\"FingerHandlerEventKey\":\"setIdentity\",\"FingerHandlerParamKey\":{\"id\":\"M-5\"}}");
        // getDeviceInfo answers by evaluating onInfo(...) with the device JSON, which by then
        // carries the identity M-5 set by the previous message.
        fingerPush.postMessage("{\"FingerHandlerEventKey\":\"getDeviceInfo\",\"FingerHandlerParamKey\":{\"fnc\":\"onInfo\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(main.getWebView()).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("onInfo({\"code\":\"200\"") && script.contains("\"identity\":\"M-5\""));
    }

    @Test
    public void adjustSeesPageEventsAndOpenedLinks() {
        AdjustBridge.PageInterface adjust = (AdjustBridge.PageInterface) shadowOf(main.getWebView())
                .getJavascriptInterface("AdjustBridge");
        // The page interface passes the event JSON through to the tracked list unchanged.
        adjust.trackEvent("{\"eventToken\":\"abc123\"}");
        assertEquals("{\"eventToken\":\"abc123\"}", AdjustBridge.trackedEvents.get(AdjustBridge.trackedEvents.size() - 1));

        Uri link = Uri.parse("adjust-shop://goods/1?adj_t=xyz");
        // A link that arrives through onNewIntent is handed on as an opened URL.
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, link));
        assertEquals(link, Adjust.openedUrls.get(Adjust.openedUrls.size() - 1));
    }
}
