// Stand-in for ARCore's Camera (com.google.ar.core), which is not served: the device camera's pose
// and tracking state in one frame, as the run hands them in.
package com.google.ar.core;

public class Camera {
    private final Pose pose;
    private final TrackingState trackingState;
    private final TrackingFailureReason trackingFailureReason;

    public Camera(Pose pose, TrackingState trackingState, TrackingFailureReason trackingFailureReason) {
        this.pose = pose;
        this.trackingState = trackingState;
        this.trackingFailureReason = trackingFailureReason;
    }

    public Pose getDisplayOrientedPose() {
        return pose;
    }

    public TrackingState getTrackingState() {
        return trackingState;
    }

    public TrackingFailureReason getTrackingFailureReason() {
        return trackingFailureReason;
    }
}
