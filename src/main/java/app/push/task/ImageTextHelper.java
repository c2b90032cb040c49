/*
 * Holds static wrappers that pass a TextPaint, ImageDecoder or builder straight to one platform
 * call each.
 */
package app.push.task;

import android.graphics.ImageDecoder;
import android.text.PrecomputedText;
import android.text.TextPaint;

public abstract class ImageTextHelper {
    public static PrecomputedText.Params.Builder createParamsBuilder(TextPaint paint) {
        return new PrecomputedText.Params.Builder(paint);
    }

    public static void useHardwareAllocator(ImageDecoder decoder) {
        decoder.setAllocator(3);
    }

    public static void buildParams(PrecomputedText.Params.Builder builder) {
        builder.build();
    }

    public static void castToSource(Object source) {
        // The cast throws ClassCastException when source is not an ImageDecoder.Source and has no
        // other effect.
        ImageDecoder.Source source2 = (ImageDecoder.Source) source;
    }
}
