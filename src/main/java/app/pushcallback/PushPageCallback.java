package app.pushcallback;

import com.fingerpush.android.FingerPushCallback;
import com.galvidor.casamia.module.fingerpush.view.PushListActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import androidx.lifecycle.ViewModelProvider;

import app.push.task.AppPreferences;
import app.pushdb.PushDbHelper;
import app.pushviewmodel.PushListViewModel;
import common.PagedItems;
import logging.Logger;
import model.PushItem;

/** Stores a page of FingerPush messages in the inbox and shows the inbox. */
public class PushPageCallback implements FingerPushCallback {
    public final PushListActivity context;
    public final PushListActivity activity;
    public final String startDate;
    public final int page;

    public PushPageCallback(PushListActivity context, PushListActivity activity, String startDate, int page) {
        this.context = context;
        this.activity = activity;
        this.startDate = startDate;
        this.page = page;
    }

    @Override
    public void onComplete(int code, JSONObject data) {
        String userId = AppPreferences.getInstance().getString("userId", "");
        PushDbHelper db = new PushDbHelper(context);
        JSONArray list = data == null ? null : data.optJSONArray("pushList");
        if (code == 200 && list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject message = list.optJSONObject(i);
                PushItem item = new PushItem(message.optString("title"), message.optString("content"),
                        message.optString("imgUrl"), message.optString("link"), message.optString("date"));
                db.insert(PushDbHelper.FINGERPUSH, userId, message.optString("msgTag"), item);
            }
        } else {
            Logger.warn("PushList", "FingerPush list page " + page + " failed: " + code);
        }
        activity.loadingFinished = true;
        show(activity, db, userId, startDate);
    }

    /**
     * Puts the user's stored messages from startDate on into the inbox's view model, on the main
     * thread (the list answers may come on another one).
     */
    static void show(PushListActivity activity, PushDbHelper db, String userId, String startDate) {
        List<PushItem> items = db.load(userId, startDate);
        db.close();
        activity.runOnUiThread(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (!activity.viewModelReady) {
                activity.initViewModel();
                activity.viewModelReady = true;
            }
            new ViewModelProvider(activity).get(PushListViewModel.class).pushList.setValue(new PagedItems(items));
        });
    }
}
