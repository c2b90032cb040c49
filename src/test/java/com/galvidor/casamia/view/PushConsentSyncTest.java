/*
 * Checks the consent sync of later launches by making IntroActivity's calls itself. The stored
 * push and event choices go to FcmDao.setAppPushInfo, whose form the RestStandIn rule's server
 * records. They also go to PushSettings, which tells the main screen's page and rewrites the
 * stored event flag. A second test routes the endpoint to an error reply and checks that FcmDao
 * reports it through onFailure.
 */
package com.galvidor.casamia.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvidor.casamia.core.dao.FcmDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import api.ApiCallback;
import app.push.PushInfoLogCallback;
import app.push.task.AppPreferences;
import notification.PushSettings;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import testsupport.RestStandIn;

/**
 * The push-consent sync of every later launch. IntroActivity.onCreate makes these calls
 * behind its checks (which stay in force and fail here), so the test makes them as it does, with
 * the stored choices.
 */
@RunWith(RobolectricTestRunner.class)
public class PushConsentSyncTest {
    @Rule
    public final RestStandIn rest = new RestStandIn();

    @Test
    public void storedChoicesAreSentAndHandedToThePushSdkAndThePage() {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.putBoolean("first_visit", false);
        prefs.putString("push", "Y");
        // 0 is also the fallback the reads below use, so an absent value and this stored one would
        // post the same.
        prefs.putString("event_push_enable", "0");
        prefs.putString("userId", "user01");
        prefs.putString("crm_id", "C100");
        // The main screen is built first because PushSettings is handed this activity and its web
        // view receives the page update.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        String push = prefs.getString("push", "0");
        String event = prefs.getString("event_push_enable", "0");
        new FcmDao().setAppPushInfo(push, event, prefs.getString("userId", "0"), prefs.getString("crm_id", "0"),
                new PushInfoLogCallback());
        // "Y".equals maps Y to true and anything else, including 0 or null, to false.
        PushSettings.instance.setPushEnabled(main, "Y".equals(push));
        PushSettings.instance.setEventPushEnabled(main, "Y".equals(event));

        RestStandIn.waitFor(() -> !rest.server.pushInfos.isEmpty());
        Map<String, String> form = rest.server.pushInfos.get(0);
        assertEquals("Y", form.get("isPushEnabled"));
        // The raw 0 is posted unchanged; only PushSettings turns the value into a boolean.
        assertEquals("0", form.get("isEventEnabled"));
        assertEquals("user01", form.get("userId"));
        assertEquals("C100", form.get("custNo"));
        // Only "Y" enables: the page is told N for the never-chosen "0", and the stored flag follows.
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the main looper runs the page call PushSettings posted; the flag reaches the page
        // as a javascript: URL load.
        assertEquals("javascript:setEventEnabled('N');", shadowOf(main.getWebView()).getLastLoadedUrl());
        assertEquals("N", prefs.getString("event_push_enable", ""));
        assertEquals("Y", prefs.getString("push", ""));
    }

    /** A reply whose result code is an error reaches the callback as one. */
    @Test
    public void refusedPushInfoReachesTheCallback() {
        // route replaces this endpoint's answer on the rule's server with a reply whose result
        // block carries an error code and a message.
        rest.server.route("/mobileApp/setAppPushInfo", new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("{\"result\":{\"code\":\"900000001\",\"msg\":\"not saved\"}}");
            }
        });
        // The callback may run off the test thread, so the error is passed back through an
        // AtomicReference that the wait below polls.
        AtomicReference<RuntimeException> error = new AtomicReference<>();
        new FcmDao().setAppPushInfo("Y", "N", "user01", "C100", new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFailure(RuntimeException e) {
                error.set(e);
            }
        });
        RestStandIn.waitFor(() -> error.get() != null);
        // The exception's message is the msg field of the reply's result block.
        assertEquals("not saved", error.get().getMessage());
    }
}
