package app.push2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.galvidor.casamia.view.MainActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ZalvitraServer;
import testsupport.RestStandIn;

/** Events to the Zalvitra push server, sent once the server has accepted the key. */
@RunWith(RobolectricTestRunner.class)
public class PushSdkTest {
    @Rule
    public final RestStandIn rest = new RestStandIn();
    private ZalvitraServer zalvitra;
    /**
     * Tasks are queued on this instance's executor directly, without going through authenticate().
     */
    private final PushSdk sdk = PushSdkHolder.instance;

    @Before
    public void start() throws Exception {
        zalvitra = ZalvitraServer.start();
        // The app's key never passes the push server (the stand-in refuses it): tests begin behind the gate.
        PushSdk.authenticated = true;
    }

    @After
    public void stop() throws Exception {
        // Reset so a later test does not inherit the open gate.
        PushSdk.authenticated = false;
        zalvitra.stop();
    }

    /** Each finished page reports the web values in its URL; their game ids go with later push events. */
    @Test
    public void pageFinishedSendsWebValues() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The query holds _amid, _cid and _gids; _gids is the URL-encoded text g1,g2, which the
        // delivery event later carries as the two-element array ["g1","g2"].
        main.getWebView().getWebViewClient().onPageFinished(main.getWebView(),
                "https://shop.go.example/main?_amid=A1&_cid=C1&_gids=g1%2Cg2");
        JsonObject web = awaitEvent("/v1/sdk/web");
        assertEquals("A1", web.get("aliasMemberId").getAsString());
        assertEquals("C1", web.get("customerId").getAsString());

        // Queued only after the web event has arrived, so the game ids from the page have already
        // been reported when the delivery task builds its config.
        sdk.executor.execute(new PushDeliveryTask(sdk, "camp9", "t", "b", null));
        JsonObject delivered = awaitEvent("/v1/campaign/push");
        assertEquals("[\"g1\",\"g2\"]", delivered.getAsJsonObject("config").get("gameIds").toString());
    }

    /** A login through the page's bridge reports the member; a logout (empty id) reports none. */
    @Test
    public void loginSendsMember() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getWebView().getJsManager().loginSuccess(
                "{\"custNo\":\"C100\",\"userId\":\"stepuser01\",\"autoLogin\":\"Y\",\"loginToken\":\"tk\"}");
        assertEquals("stepuser01", awaitEvent("/v1/sdk/member").get("memberId").getAsString());
        // The logout is expected to post no member event; the agreed event queued afterwards is
        // awaited as a marker, and only then is the count of member events read, which must still
        // be one.
        main.getWebView().getJsManager().logOut();
        sdk.executor.execute(new AgreedPushTask(sdk, true, 1));
        awaitEvent("/v1/sdk/agreed");
        assertEquals(1, zalvitra.events.stream().filter(e -> e.get("path").getAsString().endsWith("member")).count());
    }

    /** What authenticate() queues once the key is accepted: device, location, consent and token. */
    @Test
    public void acceptedKeyReportsDevice() {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions and a last known network fix at 37.5, 127.0 are set before any task runs, so
        // the location report has a position to send.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(37.5);
        here.setLongitude(127.0);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // Together the two DeviceInfoTask runs are expected to yield both the device event and the
        // LC location event on /v1/campaign/push.
        sdk.executor.execute(new DeviceInfoTask(sdk, 1));
        sdk.executor.execute(new DeviceInfoTask(sdk, 0));
        sdk.executor.execute(new AgreedPushTask(sdk, false, 0));
        sdk.executor.execute(new ContactUpdateTask(sdk, FirebaseMessaging.getInstance().blockingGetToken(), 2));

        assertEquals("1.0.56", awaitEvent("/v1/sdk/device").getAsJsonObject("device").get("appVersion").getAsString());
        JsonObject location = awaitEvent("/v1/campaign/push");
        assertEquals("LC", location.get("action").getAsString());
        // Delta 0 demands exactly the latitude set above.
        assertEquals(37.5, location.getAsJsonObject("device").get("latitude").getAsDouble(), 0);
        JsonObject consent = awaitEvent("/v1/sdk/agreed");
        assertEquals("AP", consent.get("action").getAsString());
        assertFalse(consent.get("agreed").getAsBoolean());
        // blockingGetToken is called again here and must return the same token the task was given.
        assertEquals(FirebaseMessaging.getInstance().blockingGetToken(),
                awaitEvent("/v1/sdk/token").getAsJsonObject("device").get("pushToken").getAsString());
    }

    /** The body of the first event posted to path, once it has arrived. */
    private JsonObject awaitEvent(String path) {
        // Polls until an event with exactly this path exists, then idles the main looper so
        // callbacks posted from the response have run before the test continues.
        RestStandIn.waitFor(() -> zalvitra.events.stream().anyMatch(e -> e.get("path").getAsString().equals(path)));
        shadowOf(Looper.getMainLooper()).idle();
        // Returns only the body member of the recorded event, not its path.
        return zalvitra.events.stream().filter(e -> e.get("path").getAsString().equals(path))
                .findFirst().get().getAsJsonObject("body");
    }
}
