/*
 * FingerPush listener for setIdentity that only logs: success at debug level, which Logger drops
 * while its level stays above DEBUG, and failure at warn level.
 */
package notification;

import com.fingerpush.android.FingerPushListener;

import logging.Logger;

/** Logs FingerPush's answer to setting the member identity. */
public final class IdentityCallback implements FingerPushListener {
    @Override
    public void onComplete(String code, String message, Object data) {
        Logger.debug("FingerPush", "setIdentity answered " + code + " " + message);
    }

    @Override
    public void onError(String code, String message) {
        Logger.warn("FingerPush", "setIdentity failed: " + code + " " + message);
    }
}
