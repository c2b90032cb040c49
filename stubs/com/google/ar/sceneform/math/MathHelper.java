// Stand-in for Sceneform's MathHelper (com.google.ar.sceneform.math), which is not served.
package com.google.ar.sceneform.math;

public class MathHelper {
    static final float FLT_EPSILON = 1.19209290E-07f;

    public static float lerp(float a, float b, float t) {
        return a + t * (b - a);
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public static boolean almostEqualRelativeAndAbs(float a, float b) {
        float diff = Math.abs(a - b);
        if (diff <= 1e-5f) return true;
        return diff <= Math.max(Math.abs(a), Math.abs(b)) * FLT_EPSILON * 4;
    }
}
