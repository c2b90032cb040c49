/*
 * Handles a button press on a dialog shown for a push message. Both types dismiss the dialog and
 * pass the push extras and the holder's activity to IntentService.checkPush. The non-zero type
 * then, if the push carries a valid url, closes a push list screen in front with that url as its
 * result and fires a PendingIntent built from the same extras. All data comes from the
 * PushClickData given at construction.
 */
package notification;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galvidor.casamia.module.fingerpush.manager.IntentService;
import com.galvidor.casamia.module.fingerpush.view.PushListActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import util.StringChecks;
import common.ContextProvider;

public final class NotificationClickListener implements DialogInterface.OnClickListener {
    /**
     * 0 only dismisses and checks the push; any other value also acts on the url.
     */
    public final int type;
    public final PushClickData holder;

    public NotificationClickListener(PushClickData data, int type) {
        this.type = type;
        this.holder = data;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        PushClickData holder = this.holder;
        switch (this.type) {
            case 0:
                dialogInterface.dismiss();
                IntentService intentService = holder.service;
                Bundle bundle = holder.extras;
                IntentService.checkPush(intentService, holder.activity, bundle);
                break;
            default:
                dialogInterface.dismiss();
                IntentService pushService = holder.service;
                Bundle pushBundle = holder.extras;
                Activity holderActivity = holder.activity;
                IntentService.checkPush(pushService, holderActivity, pushBundle);
                String url = holder.url;
                // Nothing beyond checkPush happens when StringChecks rejects the url.
                if (StringChecks.isValid(url)) {
                    Activity activity = ContextProvider.getInstance().getCurrentActivity();
                    // instanceof is false for a null current activity, so with no activity in
                    // front the result step is skipped and the pending intent is still sent.
                    boolean isPushList = activity instanceof PushListActivity;
                    // Checked against the activity in front, not the holder's; the push list in
                    // front is the one that is finished.
                    if (isPushList) {
                        // Hand the url back to the push list screen
                        Intent intent = new Intent();
                        intent.putExtra("url", url);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                    // Built from the extras, not from the url, and sent whether or not a push list
                    // was finished.
                    PendingIntent pendingIntent = pushService.createPendingIntent(pushBundle);

                    try {
                        pendingIntent.send();
                    } catch (PendingIntent.CanceledException canceledException) {
                        // The stack trace is printed into memory so it reaches Logcat as one error
                        // entry instead of going to stderr.
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        canceledException.printStackTrace(new PrintStream(byteArrayOutputStream));
                        Log.e("[__FB__]", byteArrayOutputStream.toString());
                    }
                }
        }
    }
}
