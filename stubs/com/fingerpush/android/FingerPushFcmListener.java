// Stand-in for the FingerPush SDK (not served): its FCM service. Each message's data goes into a
// Bundle; FingerPush messages (those with "data.msgTag") are kept by FingerPushManager for its page
// list, and every message is handed to onMessage.
package com.fingerpush.android;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FingerPushFcmListener extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Bundle data = new Bundle();
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            data.putString(entry.getKey(), entry.getValue());
        }
        FingerPushManager.getInstance(this).keepMessage(data);
        onMessage(this, data);
    }

    public void onMessage(Context context, Bundle data) {
    }
}
