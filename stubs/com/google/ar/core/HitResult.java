// Stand-in for ARCore's HitResult (com.google.ar.core), which is not served: where a ray from the
// camera met a trackable, as the run hands it in with its frame.
package com.google.ar.core;

public class HitResult {
    private final Pose hitPose;
    private final float distance;
    private final Trackable trackable;

    public HitResult(Pose hitPose, float distance, Trackable trackable) {
        this.hitPose = hitPose;
        this.distance = distance;
        this.trackable = trackable;
    }

    public Pose getHitPose() {
        return hitPose;
    }

    /** Metres from the camera to the hit. */
    public float getDistance() {
        return distance;
    }

    public Trackable getTrackable() {
        return trackable;
    }
}
