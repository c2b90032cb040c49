// Stand-in for Sceneform's Color (com.google.ar.sceneform.rendering), which is not served: an RGBA
// colour with components from 0 to 1.
package com.google.ar.sceneform.rendering;

public class Color {
    public float r = 1f;
    public float g = 1f;
    public float b = 1f;
    public float a = 1f;

    /** Opaque white. */
    public Color() {
    }

    public Color(float r, float g, float b) {
        this(r, g, b, 1f);
    }

    public Color(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    /** From an Android ARGB colour int. */
    public Color(int argb) {
        this(((argb >> 16) & 0xff) / 255f, ((argb >> 8) & 0xff) / 255f, (argb & 0xff) / 255f,
                ((argb >>> 24) & 0xff) / 255f);
    }
}
