/*
 * Records delivery of a push campaign. run requires PushSdk.authenticated and loads the stored
 * campaign list from KEY_CAMPAIGNS. If containsCampaign says the id is new, it appends the
 * campaign, saves the list and posts a "PR" event under pushEventPrefix plus PUSH_EVENT. When
 * e_2.f(PushSdk.context) reports true, it then queues a kind-8 BackgroundTask with the campaign
 * array on the SDK executor.
 */
package app.push2;

import android.content.SharedPreferences;

import com.bumptech.glide.e_2;
import com.google.gson.internal.bind.JsonTreeWriter;

import java.util.ArrayList;

import org.json.JSONObject;

import app.push.task.BackgroundTask;
import core.BackgroundTaskKinds;
import com.google.gson.JsonArray;
import json.JsonParser;
import logging.Logger;
import model.Campaign;
import model.PushPayload;
import model.RequestConfig;
import prefs.PrefKeys;
import util.JsonUtil;

public final class PushDeliveryTask implements Runnable {
    public final PushSdk sdk;
    public final String campaignId;
    public final String title;
    public final String body;
    public final String extra;

    public PushDeliveryTask(PushSdk sdk, String campaignId, String title, String body, String extra) {
        this.sdk = sdk;
        this.campaignId = campaignId;
        this.title = title;
        this.body = body;
        this.extra = extra;
    }

    @Override
    public final void run() {
        String campaignId = this.campaignId;
        String title = this.title;
        String body = this.body;
        String extra = this.extra;
        PushSdk pushSdk = this.sdk;
        String tag = PushSdk.TAG;
        try {
            if (!PushSdk.authenticated) {
                Logger.warn(tag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                return;
            }
            String sessionId = pushSdk.prefs.getString(PrefKeys.KEY_SESSION_ID, null);
            String memberId = pushSdk.memberIdOf(pushSdk.prefs.getString(PrefKeys.KEY_MEMBER, null));
            RequestConfig requestConfig = (RequestConfig) new JsonParser().fromJson(pushSdk.prefs.getString(PrefKeys.KEY_REQUEST_CONFIG, null));
            String resolvedSessionId = e_2.n(sessionId) ? pushSdk.deviceId() : sessionId;
            String storedCampaigns = pushSdk.prefs.getString(PrefKeys.KEY_CAMPAIGNS, "");
            JsonArray jsonArray = new JsonArray();
            // An empty string, which NotificationClickTask stores for an empty list, means no
            // campaigns; any other value is parsed and cast to JsonArray.
            if (!storedCampaigns.isEmpty()) {
                jsonArray = (JsonArray) JsonUtil.parseString(storedCampaigns);
            }
            // A campaign already stored is neither appended nor reported again, so repeated
            // delivery of one id yields a single "PR" event.
            if (!pushSdk.containsCampaign(campaignId)) {
                Campaign campaign = new Campaign(campaignId, title, body, extra);
                JsonParser jsonParser = new JsonParser();
                // Serializes the Campaign into a tree element so it can be appended to the
                // JsonArray before the list is saved.
                JsonTreeWriter writer = new JsonTreeWriter();
                jsonParser.writeJson(campaign, Campaign.class, writer);
                jsonArray.add(writer.get());
                SharedPreferences.Editor edit = pushSdk.preferences.edit();
                PrefKeys.putString(edit, PrefKeys.KEY_CAMPAIGNS, jsonArray.toString());
                edit.apply();
                ArrayList arrayList = new ArrayList();
                arrayList.add(campaign);
                PushPayload payload = e_2.a(pushSdk.identity.getKey(), pushSdk.deviceId(), resolvedSessionId, "PR", memberId, requestConfig, false, arrayList);
                pushSdk.eventSender.send(PushSdk.pushEventPrefix + BackgroundTaskKinds.PUSH_EVENT, new JSONObject(new JsonParser().toJson(payload)));
            }
            if (e_2.f(PushSdk.context)) {
                // The array passed on is the freshly appended list, or the stored list unchanged
                // when the campaign was already known.
                BackgroundTask task = new BackgroundTask(8, pushSdk, jsonArray);
                pushSdk.executor.execute(task);
                return;
            }
        } catch (Exception e) {
            Logger.error(e, tag, "Error method logPushDeliveryEvent() logging");
        }
    }
}
