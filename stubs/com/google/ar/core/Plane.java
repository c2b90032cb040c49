// Stand-in for ARCore's Plane (com.google.ar.core), which is not served: a detected flat surface,
// its centre pose and its boundary polygon as the run hands them in.
package com.google.ar.core;

import java.nio.FloatBuffer;

public class Plane implements Trackable {
    public enum Type {
        HORIZONTAL_UPWARD_FACING,
        HORIZONTAL_DOWNWARD_FACING,
        VERTICAL
    }

    private final Type type;
    private final Pose centerPose;
    private final float[] polygon;

    /** polygon holds (x, z) pairs in the plane's own space, around its centre pose. */
    public Plane(Type type, Pose centerPose, float[] polygon) {
        this.type = type;
        this.centerPose = centerPose;
        this.polygon = polygon.clone();
    }

    public Type getType() {
        return type;
    }

    public FloatBuffer getPolygon() {
        return FloatBuffer.wrap(polygon.clone());
    }

    /** Width of the polygon's bounds along the plane's x axis. */
    public float getExtentX() {
        return extent(0);
    }

    public float getExtentZ() {
        return extent(1);
    }

    private float extent(int offset) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (int i = offset; i < polygon.length; i += 2) {
            min = Math.min(min, polygon[i]);
            max = Math.max(max, polygon[i]);
        }
        return polygon.length < 2 ? 0f : max - min;
    }

    /** Whether the pose, dropped onto the plane, lies inside the polygon (even-odd rule). */
    public boolean isPoseInPolygon(Pose pose) {
        float[] local = centerPose.inverse().transformPoint(pose.getTranslation());
        float x = local[0];
        float z = local[2];
        boolean inside = false;
        int n = polygon.length / 2;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            float xi = polygon[2 * i], zi = polygon[2 * i + 1];
            float xj = polygon[2 * j], zj = polygon[2 * j + 1];
            if ((zi > z) != (zj > z) && x < (xj - xi) * (z - zi) / (zj - zi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }
}
