/*
 * Answers a JavaScript dialog's JsResult when one of its buttons is clicked: mode 1 cancels and
 * every other mode confirms. Answering releases the page script that is blocked in its alert or
 * confirm call.
 */
package app.push.task;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class JsDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final JsResult jsResult;

    public JsDialogClickListener(JsResult jsResult, int mode) {
        this.mode = mode;
        this.jsResult = jsResult;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                this.jsResult.confirm();
                return;
            case 1:
                this.jsResult.cancel();
                return;
            default:
                this.jsResult.confirm();
                return;
        }
    }
}
