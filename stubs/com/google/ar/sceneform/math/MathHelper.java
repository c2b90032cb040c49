// Stand-in for Sceneform's MathHelper (com.google.ar.sceneform.math), which is not served.
package com.google.ar.sceneform.math;

public class MathHelper {
    public static float lerp(float a, float b, float t) {
        return a + t * (b - a);
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
