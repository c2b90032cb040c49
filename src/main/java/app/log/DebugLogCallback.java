package app.log;

import java.util.Objects;

import api.ApiCallback;
import util.AppConstants;

/**
 * Callback for the debug-log upload (log/addAppLog). Both outcomes are only read for logging.
 */
public final class DebugLogCallback implements ApiCallback {
    public final int mode;

    public DebugLogCallback(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onFailure(RuntimeException re) {
        Objects.toString(re);
        int logLevel = AppConstants.logLevel;
    }

    @Override
    public final void onSuccess(Object obj) {
        Objects.toString(obj);
        int logLevel = AppConstants.logLevel;
    }
}
