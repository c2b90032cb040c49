/*
 * Shared dialog button handler whose effect is chosen by the type given at construction. Types 0
 * and 2 cancel the dialog and finish every activity on the ActivityStack. Type 1 cancels and
 * clears IntroActivity.needsReload. Type 3 only cancels, and any other type dismisses, which fires
 * no cancel listener.
 */
package app.push;

import android.content.DialogInterface;

import com.galvidor.casamia.view.IntroActivity;

import util.ActivityStack;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int type;

    public DialogClickListener(int type) {
        this.type = type;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.type) {
            case 0:
                dialogInterface.cancel();
                ActivityStack.getInstance().finishAll();
                return;
            case 1:
                dialogInterface.cancel();
                IntroActivity.needsReload = false;
                return;
            case 2:
                dialogInterface.cancel();
                ActivityStack.getInstance().finishAll();
                return;
            case 3:
                dialogInterface.cancel();
                return;
            default:
                dialogInterface.dismiss();
                return;
        }
    }
}
