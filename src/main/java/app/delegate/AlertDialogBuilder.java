package app.delegate;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import alert.AlertParams;

/**
 * Puts an alert dialog together: the caller fills params (title, message) and the buttons, then
 * creates or shows it. It can also hold a list of entries that is replaced as a whole (update,
 * snapshot), as BackgroundTask keeps its rollout state.
 */
public final class AlertDialogBuilder {
    public final AlertParams params = new AlertParams();
    private final AlertDialog.Builder builder;
    private List<Object> entries = new ArrayList<>();

    public AlertDialogBuilder(Context context) {
        this.builder = new AlertDialog.Builder(context);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
    }

    public AlertDialog create() {
        builder.setTitle(params.title);
        builder.setMessage(params.message);
        return builder.create();
    }

    public void show() {
        create().show();
    }

    /** Replaces the entries; false when they are the same as before. */
    public synchronized boolean update(List<?> newEntries) {
        if (entries.equals(newEntries)) {
            return false;
        }
        entries = new ArrayList<>(newEntries);
        return true;
    }

    public synchronized List<Object> snapshot() {
        return new ArrayList<>(entries);
    }
}
