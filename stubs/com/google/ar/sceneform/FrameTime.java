// Stand-in for Sceneform's FrameTime (com.google.ar.sceneform), which is not served: the time of
// one frame and the time since the one before.
package com.google.ar.sceneform;

public class FrameTime {
    private final long startNanos;
    private final long deltaNanos;

    public FrameTime(long lastFrameNanos, long frameNanos) {
        startNanos = frameNanos;
        deltaNanos = lastFrameNanos == 0 ? 0 : frameNanos - lastFrameNanos;
    }

    public float getStartSeconds() {
        return startNanos / 1e9f;
    }

    public float getDeltaSeconds() {
        return deltaNanos / 1e9f;
    }
}
