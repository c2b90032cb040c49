// Stand-in for Sceneform's HitTestResult (com.google.ar.sceneform), which is not served: the node a
// ray met, where, and how far along the ray.
package com.google.ar.sceneform;

import com.google.ar.sceneform.math.Vector3;

public class HitTestResult {
    private final Node node;
    private final float distance;
    private final Vector3 point;

    public HitTestResult(Node node, float distance, Vector3 point) {
        this.node = node;
        this.distance = distance;
        this.point = point;
    }

    /** The node hit, or null when the ray met nothing. */
    public Node getNode() {
        return node;
    }

    public float getDistance() {
        return distance;
    }

    public Vector3 getPoint() {
        return new Vector3(point);
    }
}
