package notification;

import com.fingerpush.android.FingerPushCallback;

import org.json.JSONObject;

import logging.Logger;

/** Logs FingerPush's answer to setting the member identity. */
public final class IdentityCallback implements FingerPushCallback {
    @Override
    public void onComplete(int code, JSONObject data) {
        Logger.debug("FingerPush", "setIdentity answered " + code + " " + data);
    }
}
