// Stand-in for ARCore's Frame (com.google.ar.core), which is not served. A camera and plane
// detector cannot run here, so a run hands the session each frame: the camera, the light and what
// a ray through the screen hits, nearest first.
package com.google.ar.core;

import java.util.ArrayList;
import java.util.List;

public class Frame {
    private final Camera camera;
    private final LightEstimate lightEstimate;
    private final List<HitResult> hitResults;

    public Frame(Camera camera, LightEstimate lightEstimate, List<HitResult> hitResults) {
        this.camera = camera;
        this.lightEstimate = lightEstimate;
        this.hitResults = new ArrayList<>(hitResults);
    }

    public Camera getCamera() {
        return camera;
    }

    public LightEstimate getLightEstimate() {
        return lightEstimate;
    }

    /** The hits handed in with this frame, for a ray through the screen point (x, y). */
    public List<HitResult> hitTest(float x, float y) {
        return new ArrayList<>(hitResults);
    }
}
