package app.pushcallback;

import util.AppUtil;
import com.fingerpush.android.FingerPushListener;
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

/** Stores a page of FingerPush messages in the inbox, their URL-encoded texts decoded, and shows the inbox. */
public class PushPageCallback implements FingerPushListener {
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
    public void onComplete(String code, String message, Object data) {
        String userId = AppPreferences.getInstance().getString("userId", "");
        PushDbHelper db = new PushDbHelper(context);
        JSONArray list = data instanceof JSONObject ? ((JSONObject) data).optJSONArray("pushList") : null;
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject push = list.optJSONObject(i);
                PushItem item = new PushItem(AppUtil.urlDecode(push.optString("title")), AppUtil.urlDecode(push.optString("content")),
                        push.optString("imgUrl"), push.optString("link"), push.optString("date"));
                db.insert(PushDbHelper.FINGERPUSH, userId, push.optString("msgTag"), item);
            }
        }
        activity.loadingFinished = true;
        show(activity, db, userId, startDate);
    }

    /** The stored messages still show when FingerPush cannot answer. */
    @Override
    public void onError(String code, String message) {
        Logger.warn("PushList", "FingerPush list page " + page + " failed: " + code + " " + message);
        activity.loadingFinished = true;
        show(activity, new PushDbHelper(context), AppPreferences.getInstance().getString("userId", ""), startDate);
    }

    /**
     * Puts the user's stored messages from startDate on into the inbox's view model, on the main
     * thread (the list answers may come on another one), read there so the last answer shows all.
     */
    static void show(PushListActivity activity, PushDbHelper db, String userId, String startDate) {
        activity.runOnUiThread(() -> {
            List<PushItem> items = db.load(userId, startDate);
            db.close();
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
