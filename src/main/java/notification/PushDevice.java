package notification;

import org.json.JSONObject;

import storage.LocalStore;

/** The answer to MainActivity's FingerPush device registration, kept in the crash-log store. */
public final class PushDevice {
    public void onComplete(String code, String message, JSONObject data) {
        LocalStore.getInstance().put("FingerPush device", code + " " + message);
    }

    public void onError(String code, String message) {
        LocalStore.getInstance().put("FingerPush device", code + " " + message);
    }
}
