// Stand-in for the FingerPush SDK (not served): the answer to a FingerPush request, in the shape
// this app's callbacks take it. code "200" is success; data holds the answer.
package com.fingerpush.android;

public interface FingerPushListener {
    void onComplete(String code, String message, Object data);

    void onError(String code, String message);
}
