package model;

import java.util.List;

/**
 * One event for the push server. Plain events carry their channel in "type", push events in
 * "pushType"; null fields are left out of the JSON.
 */
public class PushPayload {
    public final String serviceKey;
    public final String type;
    public final String pushType;
    public final String deviceId;
    public final String sessionId;
    public final String aliasMemberId;
    public final String customerId;
    public final String action;
    public final String memberId;
    public final DeviceInfo device;
    public final RequestConfig config;
    public List<Campaign> campaigns;
    /** For push events: opened from the notification itself (true) or found later (false). */
    public Boolean direct;
    /** For consent events: the consent given. */
    public Boolean agreed;

    public PushPayload(String serviceKey, String type, String pushType, String deviceId, String sessionId,
                       String aliasMemberId, String customerId, String action, String memberId,
                       DeviceInfo device, RequestConfig config) {
        this.serviceKey = serviceKey;
        this.type = type;
        this.pushType = pushType;
        this.deviceId = deviceId;
        this.sessionId = sessionId;
        this.aliasMemberId = aliasMemberId;
        this.customerId = customerId;
        this.action = action;
        this.memberId = memberId;
        this.device = device;
        this.config = config;
    }
}
