/*
 * Static wrappers for window insets, insets animation and system bar appearance calls, plus two
 * SdkExtensions version reads, so callers reach these newer platform APIs through one class. Each
 * method forwards its arguments unchanged.
 */
package windowinsets;

import android.graphics.Insets;
import android.os.ext.SdkExtensions;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.WindowInsetsController;
import android.view.animation.Interpolator;

public abstract class InsetsHelper {
    public static int getExtensionVersion31() {
        return SdkExtensions.getExtensionVersion(31);
    }

    public static WindowInsetsAnimation.Bounds createBounds(Insets lowerBound, Insets upperBound) {
        return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
    }

    /**
     * Duration is in milliseconds, and typeMask holds WindowInsets.Type bits.
     */
    public static WindowInsetsAnimation createAnimation(int typeMask, Interpolator interpolator, long durationMillis) {
        return new WindowInsetsAnimation(typeMask, interpolator, durationMillis);
    }

    public static void noOp() {
    }

    public static void setBuilderInsets(WindowInsets.Builder builder, int typeMask, Insets insets) {
        // Sets the same insets for every type in the mask.
        builder.setInsets(typeMask, insets);
    }

    public static void clearSystemBarsAppearance(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsAppearance(0, 0);
    }

    public static int getExtensionVersion1000000() {
        return SdkExtensions.getExtensionVersion(1000000);
    }

    public static void setSystemBarsAppearance(WindowInsetsController windowInsetsController) {
        // Only bit 8 is in the mask, so that bit is set and the other appearance bits stay as they
        // are.
        windowInsetsController.setSystemBarsAppearance(8, 8);
    }
}
