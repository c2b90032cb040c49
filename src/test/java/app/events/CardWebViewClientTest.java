/*
 * These Robolectric tests feed payment-app URLs to the main screen's web view client and check
 * which activity it starts. When an app for the scheme is installed, the client starts that app's
 * VIEW intent. Otherwise it blanks the page and shows a dialog whose install button opens the
 * store page. For an intent URL whose package is missing, the client sends the user to a store
 * search. Each test starts MainActivity, drops the intro it launches, and lets intents resolve
 * only to registered activities, with a store app in place for market links.
 */
package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;

import com.galvidor.casamia.core.webview.FBWebView;
import com.galvidor.casamia.view.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.RestStandIn;

/** The INICIS payment module hands card and ISP schemes to their apps, or to their store pages. */
@RunWith(RobolectricTestRunner.class)
public class CardWebViewClientTest {
    /**
     * The first test installs an app for this scheme, so this URL is expected to be handed over
     * unchanged.
     */
    private static final String HYUNDAI = "hdcardappcardansimclick://appcard?acctid=1";

    @Rule
    public final RestStandIn rest = new RestStandIn();

    private MainActivity main;
    private FBWebView web;

    @Before
    public void startMain() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = main.getWebView();
        shadowOf(main).getNextStartedActivity(); // the intro
        // Only installed apps take an intent.
        shadowOf(main.getApplication()).checkActivities(true);
        // The store app lets market links resolve; the store-search test removes it again to check
        // the case with no store.
        install("market", "com.android.vending");
    }

    /** An app on the device that takes VIEW intents of the scheme. */
    private void install(String scheme, String packageName) throws Exception {
        // The component is derived from the package: com.x gives com.x.Main. The store-search test
        // relies on this when it removes com.android.vending.Main.
        ComponentName app = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    @Test
    public void cardSchemeGoesToItsAppOrItsStorePage() throws Exception {
        install("hdcardappcardansimclick", "com.hyundaicard.appcard");
        // True means the client handled the URL itself instead of letting the web view load it.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, HYUNDAI));
        assertEquals(HYUNDAI, shadowOf(main).getNextStartedActivity().getDataString());

        // Without the app the page is blanked and the user is offered its store page.
        String samsung = "mpocket.online.ansimclick://pay?x=1";
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(web, samsung));
        assertEquals("<html><body></body></html>", shadowOf(web).getLastLoadData().data);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("삼성 앱카드"));
        // The click reaches the listener through the main looper, so the looper is idled before
        // the started intent is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=kr.co.samsungcard.mpocket", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void missingIspAppOffersItsInstallAndCancelOnlyCloses() {
        web.getWebViewClient().shouldOverrideUrlLoading(web, "ispmobile://TID=1");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel starts nothing, so getNextStartedActivity returns null afterwards.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        // A second load of the same scheme shows a fresh dialog, and its install button leads to
        // that app's store page.
        web.getWebViewClient().shouldOverrideUrlLoading(web, "ispmobile://TID=1");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=kvp.jjy.MispAndroid320", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void missingAppOfAnIntentUrlIsSearchedInTheStore() {
        // When no installed app takes the URL's scheme, its package= value becomes the store
        // search query.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web,
                "intent://pay#Intent;scheme=payco;package=com.nhnent.payapp;end"));
        assertEquals("market://search?q=com.nhnent.payapp", shadowOf(main).getNextStartedActivity().getDataString());

        // On a device without a store nothing opens, and nothing fails.
        shadowOf(main.getPackageManager()).removeActivity(new ComponentName("com.android.vending", "com.android.vending.Main"));
        // This still returns true: with no store either, the client swallows the URL rather than
        // letting the web view try it.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web,
                "intent://pay#Intent;scheme=payco;package=com.nhnent.payapp;end"));
    }

    @Test
    public void intentUrlWithoutAPageOpensNothing() {
        // An intent URL with neither a scheme nor a path is handled and opens nothing; only the
        // return value is checked.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "intent:#Intent;package=com.nhnent.payapp;end"));
    }
}
