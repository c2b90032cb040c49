// Stand-in for Sceneform's TwistGesture (com.google.ar.sceneform.ux), which is not served: two
// fingers turning about each other.
package com.google.ar.sceneform.ux;

import com.google.ar.sceneform.Node;

public class TwistGesture extends BaseGesture<TwistGesture> {
    float angle;
    float deltaRotationDegrees;

    TwistGesture(Node targetNode, float angle) {
        super(targetNode);
        this.angle = angle;
    }

    /** Degrees turned since the last update, counter-clockwise on screen positive. */
    public float getDeltaRotationDegrees() {
        return deltaRotationDegrees;
    }

    @Override
    TwistGesture self() {
        return this;
    }
}
