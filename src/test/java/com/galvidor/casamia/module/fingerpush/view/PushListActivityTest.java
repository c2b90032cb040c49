package com.galvidor.casamia.module.fingerpush.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fingerpush.android.FingerPushManager;
import com.galvidor.casamia.R;
import com.galvidor.casamia.core.dao.zalvitra.ZalvitraDao;
import com.galvidor.casamia.module.fingerpush.manager.IntentService;
import com.galvidor.casamia.view.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import app.push.task.AppPreferences;
import app.pushdb.PushDbHelper;
import callback.ApiCallback;
import model.PushItem;
import notification.PushClickData;
import standin.ZalvitraServer;
import testsupport.RestStandIn;

/** The push inbox: FingerPush's and the member's Zalvitra messages of the last 7 days. */
@RunWith(RobolectricTestRunner.class)
public class PushListActivityTest {
    @Rule
    public final RestStandIn rest = new RestStandIn();
    private ZalvitraServer zalvitra;
    private Application app;

    @Before
    public void start() throws Exception {
        zalvitra = ZalvitraServer.start();
        app = RuntimeEnvironment.getApplication();
        Bundle message = new Bundle();
        message.putString("data.msgTag", "f1");
        // FingerPush's texts come URL-encoded.
        message.putString("data.title", "Sofa%20week");
        message.putString("data.message", "Thanks%20for%20joining");
        FingerPushManager.getInstance(app).keepMessage(message);
    }

    @After
    public void stop() throws Exception {
        zalvitra.stop();
    }

    /** The page's inbox button opens the list; a tapped message's URL loads in the main screen. */
    @Test
    public void bridgeOpensInboxAndTapLoadsUrl() {
        AppPreferences.getInstance().putString("userId", "stepuser01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.getWebView().getJsManager().pushListBtnClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(4, started.requestCode);
        PushListActivity inbox = Robolectric.buildActivity(PushListActivity.class, started.intent).setup().get();
        // FingerPush's message and the member's two recent Zalvitra messages, newest first
        RecyclerView list = rows(inbox, 3);
        assertEquals("Sofa week", title(list, 0));
        assertEquals("주말 특가", title(list, 1));

        list.getChildAt(2).performClick();
        assertEquals(6, shadowOf(inbox).getResultCode());
        shadowOf(main).receiveResult(started.intent, 6, shadowOf(inbox).getResultIntent());
        List<String> urls = loadedUrls(main);
        assertTrue(urls.contains("https://shop.go.example/order"));
        // and the page hears that the pushes have been read
        assertTrue(urls.contains("javascript:setPushRead('N');"));
    }

    /**
     * Reopened a second later, the inbox shows each message once; a logged-out user sees only
     * FingerPush's messages, not the rows kept for a member; close shuts the list.
     */
    @Test
    public void reopenedShowsEachOnceAndLoggedOutSeesOnlyFingerPush() throws Exception {
        AppPreferences.getInstance().putString("userId", "stepuser01");
        rows(Robolectric.buildActivity(PushListActivity.class).setup().get(), 3);
        Thread.sleep(1000);
        PushListActivity again = Robolectric.buildActivity(PushListActivity.class).setup().get();
        rows(again, 3);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, again.adapter.getItemCount());
        AppPreferences.getInstance().putString("userId", "");
        PushListActivity inbox = Robolectric.buildActivity(PushListActivity.class).setup().get();
        assertEquals("Sofa week", title(rows(inbox, 1), 0));
        inbox.findViewById(R.id.btn_back).performClick();
        assertTrue(inbox.isFinishing());
    }

    /** Rows older than the window are deleted; a URL in a message shows as a label that opens it. */
    @Test
    public void oldRowsDeletedAndLinkLabelOpens() {
        PushDbHelper db = new PushDbHelper(app);
        db.insert(PushDbHelper.FINGERPUSH, "", "old", new PushItem("Old", "Gone", "", "", "20200101120000"));
        String now = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        db.insert(PushDbHelper.ZALVITRA, "", "new", new PushItem("Event", "See https://shop.go.example/e/2 now", "", "", now));
        PushListActivity inbox = Robolectric.buildActivity(PushListActivity.class).setup().get();
        RecyclerView list = rows(inbox, 2);
        assertEquals(0, DatabaseUtils.queryNumEntries(db.database, PushDbHelper.FINGERPUSH, "msg_id = 'old'"));

        View row = list.getChildAt(title(list, 0).equals("Event") ? 0 : 1);
        TextView body = row.findViewById(R.id.bodyView);
        assertEquals("See 바로가기 now", body.getText().toString());
        assertEquals(now.substring(0, 4) + "." + now.substring(4, 6) + "." + now.substring(6, 8),
                ((TextView) row.findViewById(R.id.gfg_display_card)).getText().toString());
        Spanned text = (Spanned) body.getText();
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("바로가기", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        link.onClick(body);
        assertEquals("https://shop.go.example/e/2", shadowOf(inbox).getResultIntent().getStringExtra("url"));
        assertTrue(inbox.isFinishing());
    }

    /** A push dialog raised over the main screen and opened while the inbox is in front closes the inbox with its URL. */
    @Test
    public void pushDialogOverMainClosesTheInboxInFront() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PushListActivity inbox = Robolectric.buildActivity(PushListActivity.class).setup().get();
        String link = "https://shop.go.example/event/1";
        new PushClickData(Robolectric.setupService(IntentService.class), main, "Sale", "Sofas -20%", new Bundle(), link).run();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(inbox.isFinishing());
        assertEquals(link, shadowOf(inbox).getResultIntent().getStringExtra("url"));
    }

    /** A push list that cannot be fetched reaches its listener as an error. */
    @Test
    public void unreachableListReachesTheListener() throws Exception {
        zalvitra.stop();
        AtomicReference<RuntimeException> error = new AtomicReference<>();
        new ZalvitraDao().getPushList("stepuser01", new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object value) {
            }

            @Override
            public void onError(RuntimeException e) {
                error.set(e);
            }
        });
        RestStandIn.waitFor(() -> error.get() != null);
    }

    /** Waits for the inbox to show count rows and lays them out. */
    private static RecyclerView rows(PushListActivity inbox, int count) {
        RecyclerView list = inbox.findViewById(R.id.r_list);
        RestStandIn.waitFor(() -> inbox.adapter.getItemCount() == count);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.titleView)).getText().toString();
    }

    /** Runs the main looper task by task, noting each URL the main web view was asked to load. */
    private static List<String> loadedUrls(MainActivity main) {
        List<String> urls = new ArrayList<>();
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            urls.add(shadowOf(main.getWebView()).getLastLoadedUrl());
        }
        return urls;
    }
}
