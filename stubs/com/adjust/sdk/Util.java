// Stand-in for the Adjust SDK's helper (outside code, not served): the one check the app makes.
package com.adjust.sdk;

import java.util.Map;

public final class Util {
    private Util() {
    }

    /** True for the silent data message Adjust sends to detect uninstalls; the app drops it. */
    public static boolean isAdjustUninstallDetectionPayload(Map<String, ?> data) {
        return data != null && "uninstall detection".equals(data.get("adjust_purpose"));
    }
}
