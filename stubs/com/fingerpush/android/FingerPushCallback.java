// Stand-in for the FingerPush SDK (not served): the answer to a FingerPush request, as this app's
// callbacks take it. code 200 is success; data holds the answer.
package com.fingerpush.android;

import org.json.JSONObject;

public interface FingerPushCallback {
    void onComplete(int code, JSONObject data);
}
