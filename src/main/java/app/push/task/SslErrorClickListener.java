/*
 * Resolves a pending WebView SSL error from a dialog button: the action code given at construction
 * decides whether the load proceeds or is cancelled.
 */
package app.push.task;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public final class SslErrorClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final SslErrorHandler handler;

    public SslErrorClickListener(SslErrorHandler sslErrorHandler, int action) {
        this.action = action;
        this.handler = sslErrorHandler;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Only code 0 lets the load proceed; every other code, including unknown ones, falls
        // through to cancel.
        switch (this.action) {
            case 0:
                this.handler.proceed();
                return;
            default:
                this.handler.cancel();
                return;
        }
    }
}
