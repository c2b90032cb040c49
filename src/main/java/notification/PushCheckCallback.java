package notification;

import com.fingerpush.android.FingerPushCallback;

import org.json.JSONObject;

import logging.Logger;

/** Logs FingerPush's answer to a read receipt. */
public final class PushCheckCallback implements FingerPushCallback {
    @Override
    public void onComplete(int code, JSONObject data) {
        Logger.debug("FingerPush", "checkPush answered " + code + " " + data);
    }
}
