/*
 * FingerPush listener for checkPush that changes no state: onComplete writes code and message at
 * debug level, onError at warn level, both under the tag "FingerPush".
 */
package notification;

import com.fingerpush.android.FingerPushListener;

import logging.Logger;

/** Logs FingerPush's answer to a read receipt. */
public final class PushCheckCallback implements FingerPushListener {
    @Override
    public void onComplete(String code, String message, Object data) {
        Logger.debug("FingerPush", "checkPush answered " + code + " " + message);
    }

    @Override
    public void onError(String code, String message) {
        Logger.warn("FingerPush", "checkPush failed: " + code + " " + message);
    }
}
