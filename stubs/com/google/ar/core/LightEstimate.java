// Stand-in for ARCore's LightEstimate (com.google.ar.core), which is not served: the light of one
// camera frame, as the run hands it in.
package com.google.ar.core;

public class LightEstimate {
    private final float pixelIntensity;
    private final float[] colorCorrection;

    /** colorCorrection is {r, g, b, a}. */
    public LightEstimate(float pixelIntensity, float[] colorCorrection) {
        this.pixelIntensity = pixelIntensity;
        this.colorCorrection = colorCorrection.clone();
    }

    public float getPixelIntensity() {
        return pixelIntensity;
    }

    public void getColorCorrection(float[] outColorCorrection, int offset) {
        System.arraycopy(colorCorrection, 0, outColorCorrection, offset, 4);
    }
}
