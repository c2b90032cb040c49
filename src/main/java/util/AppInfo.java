/*
 * Returns the package name of the given context, unchanged.
 */
package util;

import android.content.Context;

public final class AppInfo {
    private AppInfo() {
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
