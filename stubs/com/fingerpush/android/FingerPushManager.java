// Stand-in for the FingerPush SDK's manager (not served), written from this app's callers. It keeps
// on the device what the FingerPush server would keep: the registered device, the identity, tags
// and push settings, the messages it was given and their read receipts. Answers come on the main
// thread, as a network SDK's do. In-app messages are a display service: none is ever shown.
package com.fingerpush.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Keeps all its state in one private SharedPreferences file for the current application context,
 * and getInstance builds a new manager when that context changes: the identity, the tags, the push
 * flags, the received messages as one JSON array string and the read message ids as a string set.
 * Calls that change state write there first, then post their answer to the main looper with code
 * "200"; checkPush instead posts error "400" when the id is null or empty. A null callback gets no
 * answer. No in-app message is ever shown: showInAppPush and its two variants answer shown false.
 */
public class FingerPushManager {
    /** The context of the last getInstance call. */
    public static Context b;
    private static FingerPushManager instance;
    private final Context context;
    private final SharedPreferences store;

    private FingerPushManager(Context context) {
        this.context = context;
        store = context.getSharedPreferences("fingerpush_standin", Context.MODE_PRIVATE);
    }

    /** One manager for the application (a new application, as each Robolectric test has, gets its own). */
    public static synchronized FingerPushManager getInstance(Context context) {
        b = context;
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FingerPushManager(context.getApplicationContext());
        }
        return instance;
    }

    public static String getMessageId(Bundle data) {
        return data.getString("data.msgTag");
    }

    public static String getPushMode(Bundle data) {
        return data.getString("data.mode");
    }

    public static String getMessageLabel(Bundle data) {
        return data.getString("data.lcode");
    }

    /** Keeps a received FingerPush message for the page list, stamped with its arrival time. */
    public synchronized void keepMessage(Bundle data) {
        String id = getMessageId(data);
        if (id == null) {
            return;
        }
        try {
            JSONObject message = new JSONObject()
                    .put("msgTag", id)
                    .put("title", data.getString("data.title", ""))
                    .put("content", data.getString("data.message", ""))
                    .put("imgUrl", data.getString("data.imgUrl", ""))
                    .put("link", data.getString("data.weblink", ""))
                    .put("date", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
            JSONArray messages = messages();
            messages.put(message);
            store.edit().putString("messages", messages.toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setDevice(FingerPushListener callback) {
        String token = FirebaseMessaging.getInstance().blockingGetToken();
        store.edit().putString("device", token).apply();
        answer(callback, object("device", token));
    }

    public void setIdentity(String identity, FingerPushListener callback) {
        store.edit().putString("identity", identity).apply();
        answer(callback, object("identity", identity));
    }

    public void setUniqueIdentity(String identity, boolean alarm, String message, FingerPushListener callback) {
        store.edit().putString("identity", identity).putBoolean("unique", true).apply();
        answer(callback, object("identity", identity));
    }

    public void removeIdentity(FingerPushListener callback) {
        store.edit().remove("identity").remove("unique").apply();
        answer(callback, new JSONObject());
    }

    public void setPushEnable(boolean enable, FingerPushListener callback) {
        store.edit().putBoolean("push", enable).apply();
        answer(callback, object("enable", enable));
    }

    public void setAdvertisePushEnable(boolean enable, FingerPushListener callback) {
        store.edit().putBoolean("ad_push", enable).apply();
        answer(callback, object("enable", enable));
    }

    /** Sends a read receipt: the message is marked read. */
    public synchronized void checkPush(String messageId, String mode, String label, FingerPushListener callback) {
        if (messageId == null || messageId.isEmpty()) {
            fail(callback, "400", "no message id");
            return;
        }
        Set<String> read = new LinkedHashSet<>(store.getStringSet("read", new LinkedHashSet<>()));
        read.add(messageId);
        store.edit().putStringSet("read", read).apply();
        answer(callback, object("msgTag", messageId));
    }

    /** One page (from 1) of the kept messages, newest first. */
    public synchronized void getPushListPage(int page, int size, FingerPushListener callback) {
        JSONArray all = newestFirst();
        JSONArray pageList = new JSONArray();
        for (int i = (page - 1) * size; i >= 0 && i < all.length() && i < page * size; i++) {
            pageList.put(all.opt(i));
        }
        JSONObject data = object("pushList", pageList);
        answer(callback, put(data, "totalCount", all.length()));
    }

    public synchronized void getPushList(FingerPushListener callback) {
        answer(callback, object("pushList", newestFirst()));
    }

    public void initTag(String tags, FingerPushListener callback) {
        saveTags(split(tags), callback);
    }

    public void addTag(String tags, FingerPushListener callback) {
        Set<String> all = tags();
        all.addAll(split(tags));
        saveTags(all, callback);
    }

    public void removeTag(String tags, FingerPushListener callback) {
        Set<String> all = tags();
        all.removeAll(split(tags));
        saveTags(all, callback);
    }

    public void getDeviceTag(FingerPushListener callback) {
        answer(callback, object("tags", new JSONArray(tags())));
    }

    public void getAllTag(FingerPushListener callback) {
        getDeviceTag(callback);
    }

    public void getDeviceInfo(FingerPushListener callback) {
        JSONObject data = object("device", store.getString("device", ""));
        put(data, "identity", store.getString("identity", ""));
        put(data, "push", store.getBoolean("push", true));
        answer(callback, put(data, "adPush", store.getBoolean("ad_push", true)));
    }

    /** Counts of the messages received and read. */
    public synchronized void getAppReport(FingerPushListener callback) {
        JSONObject data = object("received", messages().length());
        answer(callback, put(data, "read", store.getStringSet("read", new LinkedHashSet<>()).size()));
    }

    public void showInAppPush(FingerPushListener callback) {
        answer(callback, object("shown", false));
    }

    public void showInAppPushDeft(FingerPushListener callback) {
        showInAppPush(callback);
    }

    public void showInAppPushTarget(FingerPushListener callback) {
        showInAppPush(callback);
    }

    /** Keeps the user segment the page sent. */
    public void requestSendSegment(JSONObject segment, FingerPushListener callback) {
        store.edit().putString("segment", segment.toString()).apply();
        answer(callback, segment);
    }

    private JSONArray messages() {
        try {
            return new JSONArray(store.getString("messages", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private JSONArray newestFirst() {
        JSONArray kept = messages();
        Set<String> read = store.getStringSet("read", new LinkedHashSet<>());
        JSONArray list = new JSONArray();
        for (int i = kept.length() - 1; i >= 0; i--) {
            JSONObject message = kept.optJSONObject(i);
            list.put(put(message, "read", read.contains(message.optString("msgTag"))));
        }
        return list;
    }

    private Set<String> tags() {
        return new LinkedHashSet<>(store.getStringSet("tags", new LinkedHashSet<>()));
    }

    private void saveTags(Set<String> tags, FingerPushListener callback) {
        store.edit().putStringSet("tags", tags).apply();
        getDeviceTag(callback);
    }

    private static Set<String> split(String tags) {
        Set<String> set = new LinkedHashSet<>();
        for (String tag : tags.split(",")) {
            if (!tag.trim().isEmpty()) {
                set.add(tag.trim());
            }
        }
        return set;
    }

    private static JSONObject object(String key, Object value) {
        return put(new JSONObject(), key, value);
    }

    private static JSONObject put(JSONObject object, String key, Object value) {
        try {
            return object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(FingerPushListener callback, JSONObject data) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onComplete("200", "OK", data));
        }
    }

    private static void fail(FingerPushListener callback, String code, String message) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onError(code, message));
        }
    }
}
