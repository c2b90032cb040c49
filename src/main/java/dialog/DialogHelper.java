package dialog;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.galvidor.casamia.R;

import common.ContextProvider;

/** Alert dialogs over the app's current screen, shown on its UI thread (the web bridge calls from its own). */
public final class DialogHelper {
    private DialogHelper() {
    }

    /**
     * A dialog that only its buttons close. Without negativeText there is no second button; with
     * it and no negative listener, that button only closes the dialog.
     */
    public static void showAlert(DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative,
            String message, String positiveText, String negativeText) {
        Activity activity = ContextProvider.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, positive);
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negative);
        }
        activity.runOnUiThread(builder::show);
    }

    /** The notice that the network is gone, over the given screen. */
    public static void showAlert(Activity activity, DialogInterface.OnClickListener positive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(R.string.network_disconnected)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_confirm, positive);
        activity.runOnUiThread(builder::show);
    }

    /** A question that back or a touch outside also closes. */
    public static void showConfirmDialog(DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative,
            String message, String positiveText, String negativeText) {
        Activity activity = ContextProvider.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(positiveText, positive)
                .setNegativeButton(negativeText, negative);
        activity.runOnUiThread(builder::show);
    }
}
