package app.push2;

/** The push SDK's name, as its configuration and log lines carry it. */
public final class PushSdkConfig {
    public static final String KEY = "ZalvitraPushSdk";

    private PushSdkConfig() {
    }
}
