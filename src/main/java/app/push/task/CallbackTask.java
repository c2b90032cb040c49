/*
 * Acts as the permission callback for a web page's file request: once permission is granted it
 * hands the page's ValueCallback to the chrome handler and opens its file chooser. Any callback
 * still pending on the handler is first answered with null, then replaced, and only then does the
 * chooser open, so the chooser's result belongs to the newest request. Both mode branches run the
 * same steps, and denial does nothing in any mode.
 */
package app.push.task;

import android.webkit.ValueCallback;

import util.AppConstants;
import permission.PermissionCallback;

import java.util.Objects;

public final class CallbackTask implements PermissionCallback {
    /**
     * Chooses the switch branch in both methods; no value changes what happens.
     */
    public final int mode;
    public final WebChromeHandler owner;
    public final ValueCallback callback;

    public CallbackTask(WebChromeHandler owner, ValueCallback callback, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.callback = callback;
    }

    private void emptyStepOne() {
    }

    private void emptyStepTwo() {
    }

    @Override // permission.PermissionCallback
    public final void onGranted() {
        ValueCallback valueCallback = this.callback;
        WebChromeHandler chromeHandler = this.owner;
        switch (this.mode) {
            case 0: {
                // Answering null ends the earlier request with no file, so that page is not left
                // waiting once its callback is overwritten.
                ValueCallback pendingCallback = chromeHandler.filePathCallback;
                if (pendingCallback != null) {
                    int i = AppConstants.logLevel;
                    pendingCallback.onReceiveValue(null);
                }
                chromeHandler.filePathCallback = valueCallback;
                Objects.toString(valueCallback);
                int i = AppConstants.logLevel;
                WebChromeHandler.openFileChooser(chromeHandler);
                return;
            }
            default: {
                ValueCallback pendingCallback = chromeHandler.filePathCallback;
                if (pendingCallback != null) {
                    int i = AppConstants.logLevel;
                    pendingCallback.onReceiveValue(null);
                }
                chromeHandler.filePathCallback = valueCallback;
                Objects.toString(valueCallback);
                int i = AppConstants.logLevel;
                WebChromeHandler.openFileChooser(chromeHandler);
                return;
            }
        }
    }

    @Override // permission.PermissionCallback
    public final void onDenied() {
        switch (this.mode) {
            case 0:
                return;
            default:
                return;
        }
    }
}
