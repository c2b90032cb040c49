package notification;

import com.fingerpush.android.FingerPushListener;

import storage.LocalStore;

/** The answer to MainActivity's FingerPush device registration, kept in the crash-log store. */
public final class PushDevice implements FingerPushListener {
    @Override
    public void onComplete(String code, String message, Object data) {
        LocalStore.getInstance().put("FingerPush device", code + " " + message);
    }

    @Override
    public void onError(String code, String message) {
        LocalStore.getInstance().put("FingerPush device", code + " " + message);
    }
}
