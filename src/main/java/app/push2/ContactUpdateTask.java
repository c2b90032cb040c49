/*
 * Sends one contact-related update per task, chosen by kind. Every branch first requires
 * PushSdk.authenticated and then reads state from the SDK's preferences. It builds a PushPayload
 * with the service key, the "MA" code and the device id, converts it to JSON through JsonParser
 * and posts it via eventSender under eventPrefix plus a MEMBER, WEB or TOKEN suffix. The member
 * branch also writes the member id back to preferences, where other tasks read it through
 * memberIdOf. The web branch stores parsed game ids and reapplies the stored config, and
 * exceptions are logged, not thrown.
 */
package app.push2;

import android.content.SharedPreferences;

import com.bumptech.glide.e_2;
import com.galvidor.casamia.R;

import java.net.URLDecoder;
import java.util.UUID;

import org.json.JSONObject;

import core.BackgroundTaskKinds;
import json.JsonParser;
import logging.Logger;
import model.DeviceInfo;
import model.PushPayload;
import prefs.PrefKeys;

/**
 * Kind 0 sends the member id, kind 1 sends the values read from a web view URL,
 * any other kind sends the push token.
 */
public final class ContactUpdateTask implements Runnable {
    public final int kind;
    public final PushSdk sdk;
    public final String value;

    public ContactUpdateTask(PushSdk sdk, String value, int kind) {
        this.kind = kind;
        this.sdk = sdk;
        this.value = value;
    }

    @Override
    public final void run() {
        PushSdk pushSdk = this.sdk;
        switch (this.kind) {
            case 0:
                String memberId = this.value;
                String tag = PushSdk.TAG;
                try {
                    if (PushSdk.authenticated) {
                        // Both guards on the given id must pass; otherwise nothing is stored or
                        // sent and the empty-memberId warning is logged.
                        if (!e_2.m(memberId) && !memberId.equals(e_2.c(""))) {
                            String storedMemberId = pushSdk.memberIdOf(pushSdk.prefs.getString(PrefKeys.KEY_MEMBER, null));
                            String sessionId = pushSdk.prefs.getString(PrefKeys.KEY_SESSION_ID, null);
                            // A member other than the stored one gets a fresh session id
                            if (storedMemberId != null && !storedMemberId.isEmpty() && !storedMemberId.equals(memberId)) {
                                // The new id lives only in this payload, and KEY_SESSION_ID in
                                // preferences is left unchanged; with no stored member the stored
                                // session id is kept.
                                sessionId = UUID.randomUUID().toString();
                            }
                            // The member is stored as a JSON object with one memberId field, for
                            // example {"memberId":"m1"}, which memberIdOf reads back in the other
                            // tasks.
                            JSONObject jSONObject = new JSONObject();
                            jSONObject.put("memberId", memberId);
                            SharedPreferences.Editor edit = pushSdk.preferences.edit();
                            PrefKeys.putString(edit, PrefKeys.KEY_MEMBER, jSONObject.toString());
                            // Storing happens before the e_2.n check, so the id is saved even on
                            // the path that only warns.
                            edit.apply();
                            if (e_2.n(memberId)) {
                                Logger.warn(tag, "The value of memberId is empty.");
                                return;
                            } else {
                                // Unlike the other branches there is no device-id fallback here:
                                // an empty or missing session id is sent as null.
                                PushPayload payload = new PushPayload(pushSdk.identity.getKey(), "MA", null, pushSdk.deviceId(), (sessionId != null && !sessionId.isEmpty()) ? sessionId : null, null, null, null, memberId, null, null);
                                pushSdk.eventSender.send(PushSdk.eventPrefix + BackgroundTaskKinds.MEMBER, new JSONObject(new JsonParser().toJson(payload)));
                                return;
                            }
                        }
                        Logger.warn(tag, "MemberId variable is empty. You need to check the value.");
                        return;
                    }
                    Logger.warn(tag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    return;
                } catch (Exception e) {
                    Logger.error(e, tag, "Error method setServiceLogin() logging");
                    return;
                }
            case 1:
                String url = this.value;
                String tag2 = PushSdk.TAG;
                try {
                    if (PushSdk.authenticated) {
                        // The key-derived part is passed as the format argument of each
                        // parameter-name resource, and e_2.d reads that parameter out of the URL.
                        String keyPart = e_2.h(pushSdk.identity.getKey());
                        String aliasMemberId = e_2.d(url, PushSdk.context.getString(R.string.zalvitra_param_alias_member_id, keyPart));
                        String customerId = e_2.d(url, PushSdk.context.getString(R.string.zalvitra_param_customer_id, keyPart));
                        String gameIds = e_2.d(url, PushSdk.context.getString(R.string.zalvitra_param_game_ids, keyPart));
                        if (gameIds != null && !gameIds.isEmpty()) {
                            // The value is URL-decoded as UTF-8 and split on commas, so "7%2C9"
                            // becomes ["7","9"], and is stored as a JSON array under
                            // KEY_WEB_VALUES; a missing or empty value leaves the stored array
                            // untouched.
                            String[] split = URLDecoder.decode(gameIds, "utf-8").split(",");
                            SharedPreferences.Editor edit2 = pushSdk.preferences.edit();
                            PrefKeys.putString(edit2, PrefKeys.KEY_WEB_VALUES, new JsonParser().toJson(split));
                            edit2.apply();
                        }
                        // Reapplies the config stored in the holder's singleton, not in pushSdk,
                        // before the event check.
                        PushSdk.applyConfig(PushSdkHolder.instance.prefs.getString(PrefKeys.KEY_CONFIG, null));
                        // The WEB event is sent only while KEY_WEB_LOG_SENT is false and both the
                        // alias member id and the customer id pass the e_2.m check; otherwise the
                        // task ends quietly after storing the game ids.
                        if (!pushSdk.prefs.preferences.getBoolean(PrefKeys.KEY_WEB_LOG_SENT, false) && !e_2.m(aliasMemberId) && !e_2.m(customerId)) {
                            String sessionId2 = pushSdk.prefs.getString(PrefKeys.KEY_SESSION_ID, null);
                            String storedMemberId2 = pushSdk.memberIdOf(pushSdk.prefs.getString(PrefKeys.KEY_MEMBER, null));
                            if (e_2.n(sessionId2)) {
                                sessionId2 = pushSdk.deviceId();
                            }
                            // Sends the alias and customer ids from the URL alongside the stored
                            // member id, or null when none is stored.
                            PushPayload payload2 = new PushPayload(pushSdk.identity.getKey(), "MA", null, pushSdk.deviceId(), sessionId2, aliasMemberId, customerId, null, (storedMemberId2 != null && !storedMemberId2.isEmpty()) ? storedMemberId2 : null, null, null);
                            pushSdk.eventSender.send(PushSdk.eventPrefix + BackgroundTaskKinds.WEB, new JSONObject(new JsonParser().toJson(payload2)));
                            return;
                        }
                        return;
                    }
                    Logger.warn(tag2, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    return;
                } catch (Exception e2) {
                    Logger.error(e2, tag2, "Error method setWebViewLogger() logging");
                    return;
                }
            default:
                String pushToken = this.value;
                String tag3 = PushSdk.TAG;
                try {
                    if (PushSdk.authenticated) {
                        String sessionId3 = pushSdk.prefs.getString(PrefKeys.KEY_SESSION_ID, null);
                        if (e_2.n(sessionId3)) {
                            sessionId3 = pushSdk.deviceId();
                        }
                        // A failed token check only warns and sends nothing.
                        if (e_2.n(pushToken)) {
                            Logger.warn(tag3, "The value of pushToken is empty.");
                            return;
                        }
                        String key = pushSdk.identity.getKey();
                        String deviceId = pushSdk.deviceId();
                        // The push token is the only field set on DeviceInfo, and the payload
                        // carries no member id.
                        DeviceInfo deviceInfo = new DeviceInfo(null, null, pushToken, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
                        PushPayload payload3 = new PushPayload(key, "MA", null, deviceId, sessionId3, null, null, null, null, deviceInfo, null);
                        pushSdk.eventSender.send(PushSdk.eventPrefix + BackgroundTaskKinds.TOKEN, new JSONObject(new JsonParser().toJson(payload3)));
                        return;
                    }
                    Logger.warn(tag3, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    return;
                } catch (Exception e3) {
                    Logger.error(e3, tag3, "Error method setPushToken() logging");
                    return;
                }
        }
    }
}
