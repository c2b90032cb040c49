/*
 * Button handler for a dialog on the intro screen. Every type cancels the dialog, calls
 * IntroActivity.openMarket with the intro activity and then finishes every activity on the
 * ActivityStack. Any type other than 0 also clears IntroActivity.needsReload before doing so.
 */
package app.push;

import android.content.DialogInterface;

import com.galvidor.casamia.view.IntroActivity;

import util.ActivityStack;

public final class IntroDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final IntroUpdateCallback callback;

    public IntroDialogClickListener(IntroUpdateCallback callback, int type) {
        this.type = type;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.type) {
            case 0:
                dialogInterface.cancel();
                IntroActivity.openMarket(this.callback.activity);
                ActivityStack.getInstance().finishAll();
                return;
            default:
                dialogInterface.cancel();
                IntroActivity.needsReload = false;
                IntroActivity.openMarket(this.callback.activity);
                ActivityStack.getInstance().finishAll();
                return;
        }
    }
}
