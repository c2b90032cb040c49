/*
 * Takes the member's Zalvitra message list from the API and writes each message into the Zalvitra
 * table of the inbox store under the saved user id. It then passes that store to
 * PushPageCallback.show, which reads both sources and fills the inbox on the main thread. If the
 * request fails, the inbox shows what is already stored.
 */
package app.pushcallback;

import com.galvidor.casamia.core.dao.zalvitra.ZalvitraDao;
import com.galvidor.casamia.module.fingerpush.view.PushListActivity;

import java.util.List;

import app.push.task.AppPreferences;
import app.pushdb.PushDbHelper;
import callback.ApiCallback;
import logging.Logger;
import model.PushItem;

/** Stores the member's Zalvitra messages in the inbox and shows the inbox. */
public class ZalvitraListCallback implements ApiCallback<List<ZalvitraDao.PushListResponse.PushList>> {
    public final PushListActivity context;
    public final PushListActivity activity;
    public final String startDate;

    public ZalvitraListCallback(PushListActivity context, PushListActivity activity, String startDate) {
        this.context = context;
        this.activity = activity;
        this.startDate = startDate;
    }

    @Override
    public void onSuccess(List<ZalvitraDao.PushListResponse.PushList> pushes) {
        // Rows are written and read under this same value, so load finds exactly the rows written
        // here.
        String userId = AppPreferences.getInstance().getString("userId", "");
        PushDbHelper db = new PushDbHelper(context);
        if (pushes != null) {
            for (ZalvitraDao.PushListResponse.PushList push : pushes) {
                // The inbox keeps dates as yyyyMMddHHmmss: only the digits of the server's date
                String date = push.getReceivedDtm() == null ? "" : push.getReceivedDtm().replaceAll("\\D", "");
                PushItem item = new PushItem(push.getTitle(), push.getContent(), push.getIconPath(), push.getUrl_and(), date);
                // The id is the digits-only date, a "|" and the title. A second message with the
                // same digits and title therefore replaces the first.
                db.insert(PushDbHelper.ZALVITRA, userId, date + "|" + push.getTitle(), item);
            }
        }
        // show closes db after reading it on the main thread, so db must not be used after this
        // call.
        PushPageCallback.show(activity, db, userId, startDate);
    }

    @Override
    public void onError(RuntimeException error) {
        Logger.warn("PushList", "Zalvitra list failed: " + error.getMessage());
        // The error path opens a fresh store only so that show can read and close it.
        PushPageCallback.show(activity, new PushDbHelper(context), AppPreferences.getInstance().getString("userId", ""), startDate);
    }
}
