package push;

/** The configuration FBApplication hands PushSdk.init: the settings of the static builder. */
public final class PushConfig {
    public static final String TAG = "PushConfig";
    /** What PushSdk.init reads; set before each init. */
    public static PushConfigBuilder settings;
}
