package model;

/** A push campaign as reported to the push server. */
public class Campaign {
    public final String campaignId;
    public final String title;
    public final String body;
    public final String extra;

    public Campaign(String campaignId, String title, String body, String extra) {
        this.campaignId = campaignId;
        this.title = title;
        this.body = body;
        this.extra = extra;
    }
}
