package core;

/** Paths of the push server's event endpoints: a prefix from PushSdk plus one of the names. */
public final class BackgroundTaskKinds {
    public static final String SDK_PREFIX = "v1/sdk/";
    public static final String CAMPAIGN_PREFIX = "v1/campaign/";
    public static final String AGREED = "agreed";
    public static final String DEVICE = "device";
    public static final String WEB = "web";
    public static final String MEMBER = "member";
    public static final String TOKEN = "token";
    /** Push events (delivered, opened, deleted, location); BackgroundTask's indirect open posts to the same path. */
    public static final String PUSH_EVENT = "push";

    private BackgroundTaskKinds() {
    }
}
