/*
 * Drives the push pipeline under Robolectric: the main screen's token and device registration,
 * messages handed to IntentService, and the notification, dialog or page load each one leads to.
 * message() builds a MESSAGING_EVENT intent whose "data."-prefixed extras form the payload. Some
 * tests send that intent through the service's start command; others convert it with remote() and
 * call onMessageReceived directly. Results are read from the shadow NotificationManager, from the
 * "push_read" preference via readFlag(), from LocalStore keys, and from FingerPush's own answers,
 * which answer() collects from an asynchronous listener by polling with RestStandIn.waitFor. setUp
 * grants POST_NOTIFICATIONS and clears FBApplication.initialized before every test.
 */
package com.galvidor.casamia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;

import com.fingerpush.android.FingerPushListener;
import com.fingerpush.android.FingerPushManager;
import com.galvidor.casamia.application.FBApplication;
import com.galvidor.casamia.module.fingerpush.manager.IntentService;
import com.galvidor.casamia.view.MainActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.push.task.AppPreferences;
import storage.LocalStore;
import testsupport.RestStandIn;

/** Push registration, FingerPush/FCM messages and opening them (jobs 29 to 31). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Every message carries this weblink, and the tests expect it to become the web view's last
     * loaded URL once a push is opened.
     */
    private static final String LINK = "https://shop.go.example/event/1";
    /**
     * RestStandIn is applied as a JUnit rule; its static waitFor is what the tests use to poll
     * until an asynchronous result holds.
     */
    @Rule
    public final RestStandIn rest = new RestStandIn();
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
        // Granting the permission before each test lets messages be shown; droppedMessages revokes
        // it partway through to check the opposite case.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // As in a new process, no screen is in front (the flag is static, earlier tests resumed screens).
        FBApplication.initialized = false;
    }

    /** The main screen registers the FCM token and the FingerPush device (the intro is not started). */
    @Test
    public void mainScreenRegistersDevice() {
        // MainActivity is built with no intent, so it carries no link or push data; idling the
        // main looper lets its startup registration run.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The same token must appear in three places: from the messaging library, in the stored
        // "fcm_token" preference, and as the device FingerPush reports.
        String token = FirebaseMessaging.getInstance().blockingGetToken();
        assertEquals(token, AppPreferences.getInstance().getString("fcm_token", ""));
        assertEquals(token, answer(l -> FingerPushManager.getInstance(app).getDeviceInfo(l)).optString("device"));
        // LocalStore records the FingerPush registration answer as "200 OK"; for DeviceID the key
        // only has to exist.
        assertEquals("200 OK", LocalStore.getInstance().keys.get("FingerPush device"));
        assertTrue(LocalStore.getInstance().keys.containsKey("DeviceID"));
    }

    /** A message to the FCM service posts a notification; its tap opens the app on the pushed page. */
    @Test
    public void messageNotifiesAndTapOpensPushedPage() throws Exception {
        // Here the message arrives through the service's start command carrying the
        // MESSAGING_EVENT intent, not through a direct onMessageReceived call.
        Robolectric.buildService(IntentService.class, message("m1", "")).create().startCommand(0, 1);
        // The notification is posted asynchronously, so the test polls until exactly one is
        // present.
        RestStandIn.waitFor(() -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("home_store_push", notification.getChannelId());
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        // The payload's message is URL-encoded ("Sofas%20-20%25"); the big text "Sofas -20%" shows
        // it is decoded before display.
        assertEquals("Sofas -20%", notification.extras.getString(Notification.EXTRA_BIG_TEXT));
        // Posting the notification sets "push_read" to true; opening the notification below clears
        // it again.
        assertTrue(readFlag());

        // getSavedIntent returns the intent wrapped by the notification's PendingIntent, so
        // launching MainActivity with it reproduces a tap.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(readFlag());
        // kept finds m1 in FingerPush's list; its "read" field shows the open was reported back to
        // FingerPush.
        assertTrue(kept("m1").optBoolean("read"));
        // The web view's first page start hands over the stored push link 2 s later.
        main.getWebView().getWebViewClient().onPageStarted(main.getWebView(), app.getString(R.string.app_main_url), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(LINK, shadowOf(main.getWebView()).getLastLoadedUrl());
    }

    /** With the app in front and no picture, the push shows as a dialog; its open button loads the page. */
    @Test
    public void messageWhileAppOpenShowsDialog() throws Exception {
        // A resumed MainActivity means the app is in front, so the next message takes the dialog
        // path and posts no notification.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // setupService creates the service; onMessageReceived is then called directly with the
        // converted RemoteMessage.
        Robolectric.setupService(IntentService.class).onMessageReceived(remote(message("m2", "")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shows the same decoded text as the notification does.
        assertEquals("Sofas -20%", shadowOf(dialog).getMessage().toString());

        // The positive button marks the message read and starts MainActivity with the push data,
        // rather than loading the page in place.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(kept("m2").optBoolean("read"));
        // getNextStartedActivity takes the intent the button started from the application's queue
        // of started activities.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The open intent reaches the running controller as a new intent, followed by pause and
        // resume; after 1 s of idling, the web view has been asked to load LINK.
        controller.newIntent(open).pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(LINK, shadowOf(controller.get().getWebView()).getLastLoadedUrl());
    }

    /** Without POST_NOTIFICATIONS nothing is shown or kept, routed or not; nor is Adjust's silent payload. */
    @Test
    public void droppedMessages() {
        // One service instance receives all three messages.
        IntentService service = Robolectric.setupService(IntentService.class);
        // The adjust_purpose extra marks Adjust's silent payload; it is dropped even though the
        // permission is still granted at this point.
        service.onMessageReceived(remote(message("m3", "").putExtra("adjust_purpose", "uninstall detection")));
        // From here on the permission is denied, so neither the plain message m4 nor m5, routed to
        // the "zalvitra" handler, shows anything.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        service.onMessageReceived(remote(message("m4", "")));
        service.onMessageReceived(remote(message("m5", "").putExtra("handler", "zalvitra")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());
        // readFlag staying false shows that none of the three messages set the read flag.
        assertFalse(readFlag());
    }

    /** A message for the Zalvitra handler goes to its receiver only, under its tag and extras. */
    @Test
    public void routedMessageGoesToZalvitraReceiver() {
        IntentService service = Robolectric.setupService(IntentService.class);
        // The map is built directly, without the "data." prefix that message() uses; its "n" value
        // of "5" becomes the notification id.
        Map<String, String> data = new HashMap<>();
        data.put("handler", "ZALVITRA");
        data.put("title", "Routed");
        data.put("body", "to the receiver");
        data.put("n", "5");
        service.onMessageReceived(new RemoteMessage(data));
        // The notification is looked up by tag "push_notification_tag" and id 5; a total size of 1
        // shows the default path did not post one as well.
        Notification notification = shadowOf(notifications).getNotification("push_notification_tag", 5);
        assertEquals("Routed", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, shadowOf(notifications).size());
        // Unlike the default path, the routed path leaves "push_read" unset.
        assertFalse(readFlag());
    }

    /** A message with a picture shows it big, with the picture as the large icon. */
    @Test
    public void imageMessageShowsPicture() throws Exception {
        // A real 40×20 PNG is written to a temp file, so the image URL is a local file: URI.
        File png = File.createTempFile("push", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent message = message("m6", png.toURI().toString());
        Robolectric.buildService(IntentService.class, message).create().startCommand(0, 1);
        RestStandIn.waitFor(() -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // EXTRA_TEMPLATE names the style class; BigPictureStyle plus a non-null large icon shows
        // the picture was used in both places.
        assertEquals("android.app.Notification$BigPictureStyle", notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(notification.getLargeIcon());
    }

    /**
     * id becomes msgTag and image becomes imgUrl; the other keys (mode, lcode, title, message,
     * weblink) are fixed for every test.
     */
    private static Intent message(String id, String image) {
        return new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("data.msgTag", id).putExtra("data.mode", "DEFT").putExtra("data.lcode", "L1")
                .putExtra("data.title", "Sale").putExtra("data.message", "Sofas%20-20%25")
                .putExtra("data.weblink", LINK).putExtra("data.imgUrl", image);
    }

    /**
     * Every extra is copied with its "data." prefix kept; getStringExtra is used, so only String
     * extras carry real values into the map.
     */
    private static RemoteMessage remote(Intent intent) {
        Map<String, String> data = new HashMap<>();
        for (String key : intent.getExtras().keySet()) {
            data.put(key, intent.getStringExtra(key));
        }
        return new RemoteMessage(data);
    }

    private static boolean readFlag() {
        // The prefs field of AppPreferences is cast to SharedPreferences; "push_read" defaults to
        // false when it was never written.
        SharedPreferences prefs = (SharedPreferences) AppPreferences.getInstance().prefs;
        return prefs.getBoolean("push_read", false);
    }

    /** The FingerPush stand-in's copy of a message it was given. */
    private JSONObject kept(String id) throws Exception {
        // The lookup scans the "pushList" array for the entry whose msgTag equals id; a missing
        // entry fails the test with an AssertionError.
        JSONArray list = answer(l -> FingerPushManager.getInstance(app).getPushList(l)).getJSONArray("pushList");
        for (int i = 0; i < list.length(); i++) {
            if (id.equals(list.getJSONObject(i).optString("msgTag"))) {
                return list.getJSONObject(i);
            }
        }
        throw new AssertionError("FingerPush has no message " + id);
    }

    /**
     * answer runs a FingerPush request whose listener stores the JSONObject from onComplete, then
     * polls until it is set; onError throws an AssertionError with the code and message.
     */
    private static JSONObject answer(java.util.function.Consumer<FingerPushListener> request) {
        // An AtomicReference hands the callback's answer to the polling test thread, whichever
        // thread the callback runs on.
        AtomicReference<JSONObject> data = new AtomicReference<>();
        request.accept(new FingerPushListener() {
            @Override
            public void onComplete(String code, String message, Object answer) {
                data.set((JSONObject) answer);
            }

            @Override
            public void onError(String code, String message) {
                throw new AssertionError(code + " " + message);
            }
        });
        RestStandIn.waitFor(() -> data.get() != null);
        return data.get();
    }
}
