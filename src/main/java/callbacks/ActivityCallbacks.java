/*
 * Handles the contact picker's result for the web page. When the pick succeeded and a page
 * function is pending, it queries the picked contact URI for display name and phone number. It
 * then calls that JavaScript function with both values through the web view's JsManager.
 */
package callbacks;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import org.json.JSONObject;

import app.push.BaseWebActivity;

/**
 * Mode 6: the contact the user picked for the web page. Its name and number go to the page's
 * function that getContacts named (BaseWebActivity.pendingAction).
 */
public final class ActivityCallbacks implements ActivityResultCallback<ActivityResult> {
    public final BaseWebActivity activity;
    public final int mode;

    public ActivityCallbacks(BaseWebActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // Returns with no call to the page when the pick was cancelled, carries no URI, or no
        // function name is pending.
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null || result.getData().getData() == null
                || activity.pendingAction.isEmpty()) {
            return;
        }
        Uri contact = result.getData().getData();
        String[] columns = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        // try-with-resources closes the cursor. A null cursor is checked inside, since the query
        // may return none.
        try (Cursor cursor = activity.getContentResolver().query(contact, columns, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            // JSONObject.quote turns each value into an escaped string literal, so quotes in a
            // name cannot break the script. For pendingAction "f" the call is
            // javascript:f("<name>","<number>");.
            activity.getWebView().getJsManager().execute("javascript:" + activity.pendingAction + "("
                    + JSONObject.quote(cursor.getString(0)) + "," + JSONObject.quote(cursor.getString(1)) + ");");
        }
    }
}
