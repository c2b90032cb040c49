package app.push.task;

import android.webkit.ValueCallback;

import util.AppConstants;
import permission.PermissionCallback;

import java.util.Objects;

public final class CallbackTask implements PermissionCallback {
    public final int mode;
    public final WebChromeHandler owner;
    public final ValueCallback callback;

    public CallbackTask(WebChromeHandler owner, ValueCallback callback, int i) {
        this.mode = i;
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
        WebChromeHandler pdfViewHolder = this.owner;
        switch (this.mode) {
            case 0: {
                ValueCallback valueCallback2 = pdfViewHolder.filePathCallback;
                if (valueCallback2 != null) {
                    int i = AppConstants.logLevel;
                    valueCallback2.onReceiveValue(null);
                }
                pdfViewHolder.filePathCallback = valueCallback;
                Objects.toString(valueCallback);
                int i = AppConstants.logLevel;
                WebChromeHandler.openFileChooser(pdfViewHolder);
                return;
            }
            default: {
                ValueCallback valueCallback3 = pdfViewHolder.filePathCallback;
                if (valueCallback3 != null) {
                    int i = AppConstants.logLevel;
                    valueCallback3.onReceiveValue(null);
                }
                pdfViewHolder.filePathCallback = valueCallback;
                Objects.toString(valueCallback);
                int i = AppConstants.logLevel;
                WebChromeHandler.openFileChooser(pdfViewHolder);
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
