package push;

import android.app.NotificationManager;

/** The push SDK's settings as FBApplication fills them in. */
public final class PushConfigBuilder {
    /** The SDK's service key (R.string.CPYS_PRICES_INFO); stays null when that is empty. */
    public static String apiKey;

    public boolean notificationEnabled;
    /** The screen a tapped notification opens. */
    public String launchActivityName;
    public boolean launchEnabled;
    /** Full resource name of the notification icon. */
    public String iconResourceName;
    public int lowerLimit;
    public int upperLimit;
    public int importance = NotificationManager.IMPORTANCE_DEFAULT;
}
