package com.galvidor.casamia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import com.galvidor.casamia.view.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import linkdata.LinkData;
import storage.LocalStore;
import testsupport.RestStandIn;

/**
 * Links into the app, each sent as a VIEW intent to MainActivity, on create and on
 * new intent. The intro MainActivity asks for is never started. Under Robolectric the web view
 * loads nothing and starts no page, so the tests read the URL it was last asked to load and report
 * the first page's start as the web view would.
 */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    private static final String MAIN = "https://shop.go.example/main";
    private static final String PAGE = "https://shop.go.example/goods/1";

    @Rule
    public final RestStandIn rest = new RestStandIn();

    private static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    private static Intent push(String weblink) {
        Bundle data = new Bundle();
        data.putString("data.weblink", weblink);
        return new Intent(Intent.ACTION_VIEW).putExtra("data", data);
    }

    private static String loaded(MainActivity main) {
        return shadowOf(main.getWebView()).getLastLoadedUrl();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Launches MainActivity with the intent; its first page (the main URL) starts and 2 s pass. */
    private static MainActivity launch(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MAIN, loaded(main));
        main.getWebView().getWebViewClient().onPageStarted(main.getWebView(), MAIN, null);
        idleFor(2000);
        return main;
    }

    /** Delivers the intent to a running MainActivity (paused, new intent, resumed), then 1 s passes. */
    private static MainActivity deliver(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().newIntent(intent).resume();
        idleFor(1000);
        return controller.get();
    }

    // An app-scheme link that launched the app opens 2 s after the first page starts.
    @Test
    public void appLinkOpensAfterTheFirstPageStarts() {
        assertEquals(PAGE, loaded(launch(view("casamia://link?url=" + PAGE))));
    }

    // Each form of app link is taken on create (opened at the first page start) and on new intent
    // (opened by onResume after the stored 1 s delay).
    @Test
    public void eachAppLinkFormOpensOnCreateAndOnNewIntent() {
        Intent[] forms = {view(PAGE), view("casamia://link?url=" + PAGE),
                view("kakaocasamia://kakaolink?" + PAGE), push(PAGE)};
        for (Intent form : forms) {
            assertEquals(form.toString(), PAGE, loaded(launch(new Intent(form))));
            assertEquals(form.toString(), PAGE, loaded(deliver(new Intent(form))));
        }
    }

    @Test
    public void linksToAnotherHostLoadNothing() {
        String near = "https://shop.go.example.other.example/x"; // a host that only begins with the shop's
        Intent[] forms = {view("https://other.example/goods/1"), view("casamia://link?url=https://other.example/x"),
                view("kakaocasamia://kakaolink?https://other.example/x"), push("https://other.example/x"),
                view(near), view("casamia://link?url=" + near), view("kakaocasamia://kakaolink?" + near), push(near)};
        for (Intent form : forms) {
            assertEquals(form.toString(), MAIN, loaded(launch(new Intent(form))));
            assertEquals(form.toString(), MAIN, loaded(deliver(new Intent(form))));
        }
    }

    // The manifest's filters send the app's link forms, and no other, to MainActivity.
    @Test
    public void manifestSendsTheLinkFormsToMainActivity() {
        String[] ours = {"casamia://link?url=" + PAGE, "kakaocasamia://kakaolink?" + PAGE, "adjust-shop://?goods/1", PAGE};
        for (String link : ours) {
            assertEquals(link, "com.galvidor.casamia.view.MainActivity", resolve(link));
        }
        assertEquals(null, resolve("https://other.example/goods/1"));
        assertEquals(null, resolve("casamia://other?url=" + PAGE));
    }

    private static String resolve(String link) {
        Intent intent = view(link).addCategory(Intent.CATEGORY_BROWSABLE);
        var found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        return found.isEmpty() ? null : found.get(0).activityInfo.name;
    }

    // An Adjust link loses its "?" and tracking parameter, becomes a web URL and opens after
    // the 1 s delay; the intent is recorded in the crash-log store.
    @Test
    public void adjustLinkOpensAsAWebUrl() {
        Intent intent = view("adjust-shop://?goods/1&adj_t=abc12");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idleFor(1000);
        assertEquals(PAGE, loaded(main));
        assertEquals(intent.toString(), LocalStore.getInstance().keys.get(" 체크호스트 스킴데이터"));
    }

    @Test
    public void adjustLinkFormsOnNewIntent() {
        assertEquals(PAGE, loaded(deliver(view("adjust-shop://goods/1"))));
        assertEquals(PAGE, loaded(deliver(view("adjust-shop:///goods/1&adj_t=x"))));
        assertEquals(PAGE, loaded(deliver(view("adjust-shop://?" + PAGE + "&adj_t=x"))));
    }

    // A long dynamic link opens the deep link of its "link" parameter, on create and on new
    // intent.
    @Test
    public void dynamicLinkOpensItsDeepLink() {
        Intent link = view("https://go.link.example/?link=" + Uri.encode(PAGE) + "&apn=com.galvidor.casamia");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        RestStandIn.waitFor(() -> PAGE.equals(loaded(main)));

        MainActivity running = deliver(new Intent(link));
        RestStandIn.waitFor(() -> PAGE.equals(loaded(running)));
    }

    // The dynamic link data the intent carries decides; a deep link off the shop is only recorded.
    @Test
    public void dynamicLinkDataInTheIntent() {
        MainActivity main = deliver(view("https://go.link.example/abc").putExtra(
                "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA", linkData(PAGE)));
        RestStandIn.waitFor(() -> PAGE.equals(loaded(main)));

        String foreign = "https://other.example/goods/1";
        MainActivity other = deliver(view("https://go.link.example/abd").putExtra(
                "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA", linkData(foreign)));
        RestStandIn.waitFor(() -> foreign.equals(LocalStore.getInstance().keys.get("dynamic link")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MAIN, loaded(other));
    }

    private static byte[] linkData(String deepLink) {
        Parcel parcel = Parcel.obtain();
        new LinkData("https://go.link.example/abc", deepLink, 0, 1L).writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    // A deferred deep link in the intent's extras opens 1 s after the next page load starts.
    @Test
    public void deferredDeepLinkOpens() {
        Intent deferred = new Intent(Intent.ACTION_VIEW).putExtra("isDeferred", true).putExtra("deeplink", PAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(deferred)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MAIN, loaded(main));
        idleFor(1000);
        assertEquals(PAGE, loaded(main));
        // A later reload of the main page (as when a sub screen returns 1100) stays there.
        main.loadUrlLater(MAIN);
        idleFor(1000);
        assertEquals(MAIN, loaded(main));

        assertEquals(PAGE, loaded(deliver(new Intent(deferred))));
        Intent notDeferred = new Intent(Intent.ACTION_VIEW).putExtra("deeplink", PAGE);
        assertEquals(MAIN, loaded(deliver(notDeferred)));
    }
}
