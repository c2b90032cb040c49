/*
 * Reports a push notification whose campaign id, title and body arrive as intent extras under keys
 * taken from string resources. Each branch requires PushSdk.authenticated and reads session id,
 * member id and request config from preferences. When all three extras are present and the
 * campaign id passes e_2.m, it wraps a single Campaign in a payload via e_2.a and posts it under
 * pushEventPrefix plus PUSH_EVENT. Kind 0 also rewrites the stored campaign list through
 * campaignsWithout; PushDeliveryTask reads and extends that same list.
 */
package app.push2;

import android.content.Intent;
import android.content.SharedPreferences;

import com.bumptech.glide.e_2;
import com.galvidor.casamia.R;

import java.util.ArrayList;

import org.json.JSONObject;

import core.BackgroundTaskKinds;
import com.google.gson.JsonArray;
import json.JsonParser;
import logging.Logger;
import model.Campaign;
import model.PushPayload;
import model.RequestConfig;
import prefs.PrefKeys;

/**
 * Reports a push notification carried by an intent: kind 0 as "PO" (also storing the
 * campaign list), any other kind as "PD".
 */
public final class NotificationClickTask implements Runnable {
    public final int kind;
    public final PushSdk sdk;
    /**
     * Carries the notification extras; it is read only through hasExtra and getStringExtra.
     */
    public final Intent intent;

    public NotificationClickTask(PushSdk sdk, Intent intent, int kind) {
        this.kind = kind;
        this.sdk = sdk;
        this.intent = intent;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Intent intent = this.intent;
                PushSdk pushSdk = this.sdk;
                String tag = PushSdk.TAG;
                try {
                    if (PushSdk.authenticated) {
                        // Extra names come from string resources, so the intent must use these
                        // same resource values as its keys.
                        String idKey = PushSdk.context.getString(R.string.zalvitra_extra_campaign_id);
                        String titleKey = PushSdk.context.getString(R.string.zalvitra_extra_title);
                        String bodyKey = PushSdk.context.getString(R.string.zalvitra_extra_body);
                        String sessionId = pushSdk.prefs.getString(PrefKeys.KEY_SESSION_ID, null);
                        String memberId = pushSdk.memberIdOf(pushSdk.prefs.getString(PrefKeys.KEY_MEMBER, null));
                        // Parsed from stored JSON, cast, and passed to e_2.a together with the
                        // member id.
                        RequestConfig requestConfig = (RequestConfig) new JsonParser().fromJson(pushSdk.prefs.getString(PrefKeys.KEY_REQUEST_CONFIG, null));
                        // Falls back to the device id when e_2.n reports true for the stored
                        // session id.
                        if (e_2.n(sessionId)) {
                            sessionId = pushSdk.deviceId();
                        }
                        // If any of the three extras is missing, the task ends silently, without a
                        // log.
                        if (intent.hasExtra(idKey) && intent.hasExtra(titleKey) && intent.hasExtra(bodyKey)) {
                            String campaignId = intent.getStringExtra(idKey);
                            String title = intent.getStringExtra(titleKey);
                            String body = intent.getStringExtra(bodyKey);
                            if (!e_2.m(campaignId)) {
                                // The array from campaignsWithout is written back under
                                // KEY_CAMPAIGNS; an empty result is stored as an empty string,
                                // which PushDeliveryTask treats as no stored campaigns.
                                JsonArray campaigns = pushSdk.campaignsWithout(campaignId);
                                SharedPreferences.Editor edit = pushSdk.preferences.edit();
                                if (campaigns.size() > 0) {
                                    PrefKeys.putString(edit, PrefKeys.KEY_CAMPAIGNS, campaigns.toString());
                                } else {
                                    PrefKeys.putString(edit, PrefKeys.KEY_CAMPAIGNS, "");
                                }
                                edit.apply();
                                // The fourth Campaign field is null here, whereas PushDeliveryTask
                                // fills it with its extra value.
                                Campaign campaign = new Campaign(campaignId, title, body, null);
                                ArrayList arrayList = new ArrayList();
                                arrayList.add(campaign);
                                // The "PO" event passes true as the flag before the list, where
                                // the delivery event passes false.
                                PushPayload payload = e_2.a(pushSdk.identity.getKey(), pushSdk.deviceId(), sessionId, "PO", memberId, requestConfig, true, arrayList);
                                pushSdk.eventSender.send(PushSdk.pushEventPrefix + BackgroundTaskKinds.PUSH_EVENT, new JSONObject(new JsonParser().toJson(payload)));
                                return;
                            }
                            // Logged at info level only; the stored list is untouched because this
                            // check precedes the rewrite.
                            Logger.info(tag, "Not Found campaign Id with this notification");
                            return;
                        }
                        return;
                    }
                    Logger.warn(tag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    return;
                } catch (Exception e) {
                    Logger.error(e, tag, "Error logging push notification");
                    return;
                }
            default:
                Intent intent2 = this.intent;
                PushSdk pushSdk2 = this.sdk;
                String tag2 = PushSdk.TAG;
                try {
                    if (PushSdk.authenticated) {
                        String idKey2 = PushSdk.context.getString(R.string.zalvitra_extra_campaign_id);
                        String titleKey2 = PushSdk.context.getString(R.string.zalvitra_extra_title);
                        String bodyKey2 = PushSdk.context.getString(R.string.zalvitra_extra_body);
                        String sessionId2 = pushSdk2.prefs.getString(PrefKeys.KEY_SESSION_ID, null);
                        String memberId2 = pushSdk2.memberIdOf(pushSdk2.prefs.getString(PrefKeys.KEY_MEMBER, null));
                        RequestConfig requestConfig2 = (RequestConfig) new JsonParser().fromJson(pushSdk2.prefs.getString(PrefKeys.KEY_REQUEST_CONFIG, null));
                        String resolvedSessionId2 = e_2.n(sessionId2) ? pushSdk2.deviceId() : sessionId2;
                        if (intent2.hasExtra(idKey2) && intent2.hasExtra(titleKey2) && intent2.hasExtra(bodyKey2)) {
                            String campaignId2 = intent2.getStringExtra(idKey2);
                            String title2 = intent2.getStringExtra(titleKey2);
                            String body2 = intent2.getStringExtra(bodyKey2);
                            // Same guard as the first branch, but the stored campaign list is left
                            // untouched.
                            if (!e_2.m(campaignId2)) {
                                Campaign campaign2 = new Campaign(campaignId2, title2, body2, null);
                                ArrayList arrayList2 = new ArrayList();
                                arrayList2.add(campaign2);
                                // "PD" is sent with the same true flag and one-element list as
                                // "PO".
                                PushPayload payload2 = e_2.a(pushSdk2.identity.getKey(), pushSdk2.deviceId(), resolvedSessionId2, "PD", memberId2, requestConfig2, true, arrayList2);
                                pushSdk2.eventSender.send(PushSdk.pushEventPrefix + BackgroundTaskKinds.PUSH_EVENT, new JSONObject(new JsonParser().toJson(payload2)));
                                return;
                            }
                            Logger.info(tag2, "Not Found campaign Id with this notification");
                            return;
                        }
                        return;
                    }
                    Logger.warn(tag2, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    return;
                } catch (Exception e2) {
                    Logger.error(e2, tag2, "Error logging push notification");
                    return;
                }
        }
    }
}
