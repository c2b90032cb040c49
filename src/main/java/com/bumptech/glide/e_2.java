package com.bumptech.glide;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

import java.util.List;

import model.Campaign;
import model.PushPayload;
import model.RequestConfig;

/** The push SDK's text checks and payload builders (the app's own code, not Glide API). */
public final class e_2 {
    private e_2() {
    }

    /** Push event (open, delete, delivery) for the given campaigns. */
    public static PushPayload a(String serviceKey, String deviceId, String sessionId, String action, String memberId,
                                RequestConfig config, boolean direct, List campaigns) {
        PushPayload payload = new PushPayload(serviceKey, null, "MA", deviceId, sessionId, null, null, action, memberId, null, config);
        payload.campaigns = (List<Campaign>) campaigns;
        payload.direct = direct;
        return payload;
    }

    /** Consent event: action is the consent kind ("AP", "AN" or "AA"). */
    public static PushPayload b(String serviceKey, String deviceId, String sessionId, String memberId, String action, boolean agreed) {
        PushPayload payload = new PushPayload(serviceKey, "MA", null, deviceId, sessionId, null, null, action, memberId, null, null);
        payload.agreed = agreed;
        return payload;
    }

    /** The text as a JSON string literal: c("") is the two quote characters. */
    public static String c(String value) {
        return JSONObject.quote(value);
    }

    /** The query parameter name of url, or null when absent or url does not parse. */
    public static String d(String url, String name) {
        try {
            return Uri.parse(url).getQueryParameter(name);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** True while this app's process is in the foreground. */
    public static boolean f(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == android.os.Process.myPid()) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /** The service key as the prefix of the web parameter names ("" without a key). */
    public static String h(String serviceKey) {
        return serviceKey == null ? "" : serviceKey.trim();
    }

    public static boolean m(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean n(String value) {
        return value == null || value.trim().isEmpty();
    }
}
