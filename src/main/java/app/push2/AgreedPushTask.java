/*
 * Reports one push-consent choice as an AGREED event. run picks a branch by kind. Each branch
 * checks the static PushSdk.authenticated flag and reads the stored session id and member id from
 * the SDK's preferences. It uses the device id as the session when e_2.n reports true, builds the
 * body with e_2.b, turns it into JSON through JsonParser and hands it to eventSender under
 * eventPrefix plus the AGREED suffix. The three branches differ only in consent code and log text,
 * and failures are logged and swallowed.
 */
package app.push2;

import com.bumptech.glide.e_2;

import org.json.JSONObject;

import core.BackgroundTaskKinds;
import json.JsonParser;
import logging.Logger;
import prefs.PrefKeys;

/** Sends a push consent: kind 0 as "AP", kind 1 as "AN" (night), any other kind as "AA" (advertising). */
public final class AgreedPushTask implements Runnable {
    /**
     * Read only in run and never range-checked, so any value other than 0 or 1, negatives
     * included, takes the default branch.
     */
    public final int kind;
    public final PushSdk sdk;
    /**
     * Passed to e_2.b unchanged in every branch.
     */
    public final boolean agreed;

    public AgreedPushTask(PushSdk sdk, boolean agreed, int kind) {
        this.kind = kind;
        this.sdk = sdk;
        this.agreed = agreed;
    }

    @Override
    public final void run() {
        boolean agreed = this.agreed;
        PushSdk pushSdk = this.sdk;
        switch (this.kind) {
            case 0:
                String tag = PushSdk.TAG;
                try {
                    // Without authentication nothing is read or sent; only a warning is logged.
                    if (PushSdk.authenticated) {
                        String sessionId = pushSdk.prefs.getString(PrefKeys.KEY_SESSION_ID, null);
                        // memberIdOf receives the raw stored member string, which
                        // ContactUpdateTask writes as a JSON object holding a memberId field.
                        String memberId = pushSdk.memberIdOf(pushSdk.prefs.getString(PrefKeys.KEY_MEMBER, null));
                        if (e_2.n(sessionId)) {
                            sessionId = pushSdk.deviceId();
                        }
                        pushSdk.eventSender.send(PushSdk.eventPrefix + BackgroundTaskKinds.AGREED, new JSONObject(new JsonParser().toJson(e_2.b(pushSdk.identity.getKey(), pushSdk.deviceId(), sessionId, memberId, "AP", agreed))));
                        return;
                    }
                    Logger.warn(tag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    return;
                } catch (Exception e) {
                    Logger.error(e, tag, "Error method setAgreedPush() logging");
                    return;
                }
            case 1:
                String tag2 = PushSdk.TAG;
                try {
                    if (PushSdk.authenticated) {
                        String sessionId2 = pushSdk.prefs.getString(PrefKeys.KEY_SESSION_ID, null);
                        String memberId2 = pushSdk.memberIdOf(pushSdk.prefs.getString(PrefKeys.KEY_MEMBER, null));
                        if (e_2.n(sessionId2)) {
                            sessionId2 = pushSdk.deviceId();
                        }
                        pushSdk.eventSender.send(PushSdk.eventPrefix + BackgroundTaskKinds.AGREED, new JSONObject(new JsonParser().toJson(e_2.b(pushSdk.identity.getKey(), pushSdk.deviceId(), sessionId2, memberId2, "AN", agreed))));
                        return;
                    }
                    Logger.warn(tag2, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    return;
                } catch (Exception e2) {
                    Logger.error(e2, tag2, "Error method setAgreedPushNight() logging");
                    return;
                }
            default:
                String tag3 = PushSdk.TAG;
                try {
                    if (PushSdk.authenticated) {
                        String sessionId3 = pushSdk.prefs.getString(PrefKeys.KEY_SESSION_ID, null);
                        String memberId3 = pushSdk.memberIdOf(pushSdk.prefs.getString(PrefKeys.KEY_MEMBER, null));
                        if (e_2.n(sessionId3)) {
                            sessionId3 = pushSdk.deviceId();
                        }
                        pushSdk.eventSender.send(PushSdk.eventPrefix + BackgroundTaskKinds.AGREED, new JSONObject(new JsonParser().toJson(e_2.b(pushSdk.identity.getKey(), pushSdk.deviceId(), sessionId3, memberId3, "AA", agreed))));
                        return;
                    }
                    Logger.warn(tag3, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    return;
                } catch (Exception e3) {
                    Logger.error(e3, tag3, "Error method setAgreedPushAdvertising() logging");
                    return;
                }
        }
    }
}
