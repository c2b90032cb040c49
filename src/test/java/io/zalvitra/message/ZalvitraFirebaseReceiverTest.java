/*
 * Broadcasts push receive intents to the app and checks two results. The first is the notification
 * it posts under tag "push_notification_tag", with the id taken from the push's "n" extra. The
 * second is the events it sends to the events server, each recorded with a path and a body. push()
 * builds the base intent, and each test adds extras for big text, action buttons or an accent
 * color. The static PushSdk.authenticated flag gates sending, so start opens it and stop closes it
 * again. Receivers run when the main looper idles; events leave on other threads and are polled
 * with waitFor.
 */
package io.zalvitra.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.galvidor.casamia.view.MainActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.push2.PushSdk;
import app.push2.PushSdkHolder;
import standin.ZalvitraServer;
import testsupport.RestStandIn;

/** Zalvitra notifications: received, tapped, deleted, their actions and cancel. */
@RunWith(RobolectricTestRunner.class)
public class ZalvitraFirebaseReceiverTest {
    /**
     * The push's url_link, which both a tap and a click open at.
     */
    private static final String LINK = "https://shop.go.example/event/sofa";
    @Rule
    public final RestStandIn rest = new RestStandIn();
    private ZalvitraServer zalvitra;
    private Application app;
    private NotificationManager notifications;

    @Before
    public void start() throws Exception {
        zalvitra = ZalvitraServer.start();
        app = RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
        // The app's key never passes the push server (the stand-in refuses it): tests begin behind the gate.
        PushSdk.authenticated = true;
    }

    @After
    public void stop() throws Exception {
        // The flag is static and outlives the test, so it is closed again here.
        PushSdk.authenticated = false;
        zalvitra.stop();
    }

    @Test
    public void receivePostsNotificationAndClickSendsEvent() throws Exception {
        // Although b_title is set, the notification's title is expected to stay the plain "title"
        // extra; only the big text comes from b_body.
        Intent push = push().putExtra("b_title", "Big sale").putExtra("b_body", "All sofas -20% this week");
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(notifications).getNotification("push_notification_tag", 7);
        assertEquals("default_notification_channel", notification.getChannelId());
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("All sofas -20% this week", notification.extras.getString(Notification.EXTRA_BIG_TEXT));
        // From API 31 the tap opens the launch activity at the push's link.
        Intent open = shadowOf(notification.contentIntent).getSavedIntents()[0];
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(LINK, open.getDataString());
        // Receiving alone sends one event, with action "PR".
        RestStandIn.waitFor(() -> zalvitra.events.size() == 1);
        assertEquals("PR", event(0).get("action").getAsString());

        // The click intent carries the push's own extras, so its campaign id "c" reaches the event
        // body.
        app.sendBroadcast(new Intent("io.zalvitra.action.PUSH_CLICKED").putExtras(push));
        shadowOf(Looper.getMainLooper()).idle();
        RestStandIn.waitFor(() -> zalvitra.events.size() == 2);
        assertEquals("/v1/campaign/push", zalvitra.events.get(1).get("path").getAsString());
        assertEquals("camp1", event(1).getAsJsonArray("campaigns").get(0).getAsJsonObject().get("campaignId").getAsString());
        assertEquals("PO", event(1).get("action").getAsString());
        // Besides the event, a click starts an activity whose data is the push's link.
        assertEquals(LINK, shadowOf(app).getNextStartedActivity().getDataString());

        // Dismissing the notification through its delete intent sends a third event, "PD".
        notification.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        RestStandIn.waitFor(() -> zalvitra.events.size() == 3);
        assertEquals("PD", event(2).get("action").getAsString());
    }

    /** While the push server has not accepted the key, notifications still show but no event leaves. */
    @Test
    public void closedGateSendsNoEvents() throws Exception {
        PushSdk.authenticated = false;
        app.sendBroadcast(push());
        shadowOf(Looper.getMainLooper()).idle();
        // Even with the gate closed, the notification is still posted.
        assertEquals(1, shadowOf(notifications).size());
        CountDownLatch drained = new CountDownLatch(1);
        // Waiting for a task on the SDK's executor gives the work queued there earlier its turn
        // before the empty-events check.
        PushSdkHolder.instance.executor.execute(drained::countDown);
        assertTrue(drained.await(10, TimeUnit.SECONDS));
        assertTrue(zalvitra.events.isEmpty());
    }

    /** An action button comes back to the receiver and dismisses its notification; so does a cancel. */
    @Test
    public void actionAndCancelDismiss() throws Exception {
        // A pa_none action with a title yields one action button. The second push uses id 8, so
        // two notifications are showing.
        app.sendBroadcast(push().putExtra("pa_type_tp0", "pa_none").putExtra("pa_title_tp0", "Later"));
        app.sendBroadcast(push().putExtra("n", "8").putExtra("title", "Other"));
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(notifications).getNotification("push_notification_tag", 7);
        assertEquals(1, notification.actions.length);
        assertEquals("Later", notification.actions[0].title.toString());

        notification.actions[0].actionIntent.send();
        // The cancel broadcast names its notification by the int extra "nid"; the push itself gave
        // its id as the string "n".
        app.sendBroadcast(new Intent("io.zalvitra.action.CANCEL_NOTIFICATION").putExtra("nid", 8));
        shadowOf(Looper.getMainLooper()).idle();
        // The action's tap removed notification 7, and the cancel removed notification 8.
        assertNull(shadowOf(notifications).getNotification("push_notification_tag", 7));
        assertNull(shadowOf(notifications).getNotification("push_notification_tag", 8));
    }

    /** A link action's tap tells the app it was opened at the action's own URI. */
    @Test
    public void linkActionOpensItsUri() throws Exception {
        String chair = "https://shop.go.example/event/chair";
        app.sendBroadcast(push().putExtra("pa_type_tp0", "pa_uri").putExtra("pa_title_tp0", "Open").putExtra("pa_uri_tp0", chair));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(notifications).getNotification("push_notification_tag", 7).actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The opened broadcast's action is the app's package name followed by
        // ".intent.PUSH_NOTIFICATION_OPENED".
        Intent opened = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> (app.getPackageName() + ".intent.PUSH_NOTIFICATION_OPENED").equals(i.getAction())).findFirst().get();
        // deep_link carries the action's own URI, not the push's url_link.
        assertEquals(chair, opened.getStringExtra("deep_link"));
    }

    /** An accent color that is not a color still lets the notification show. */
    @Test
    public void badAccentColorStillPosts() {
        // "sky" cannot be parsed as a color, yet exactly one notification is expected to be
        // posted.
        app.sendBroadcast(push().putExtra("ac_color", "sky"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(notifications).size());
    }

    private static Intent push() {
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("c", "camp1").putExtra("title", "Sale").putExtra("body", "Sofas -20%")
                .putExtra("n", "7").putExtra("url_link", LINK);
    }

    /**
     * Returns the request body of the indexed event; its path sits beside it under "path".
     */
    private JsonObject event(int index) {
        return zalvitra.events.get(index).getAsJsonObject("body");
    }
}
