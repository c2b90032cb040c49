// Stand-in for Sceneform's PinchGesture (com.google.ar.sceneform.ux), which is not served: two
// fingers moving apart or together.
package com.google.ar.sceneform.ux;

import com.google.ar.sceneform.Node;

public class PinchGesture extends BaseGesture<PinchGesture> {
    float gap;
    float gapDelta;
    float gapDeltaInches;

    PinchGesture(Node targetNode, float gap) {
        super(targetNode);
        this.gap = gap;
    }

    /** Change of the gap between the fingers since the last update, in inches. */
    public float gapDeltaInches() {
        return gapDeltaInches;
    }

    @Override
    PinchGesture self() {
        return this;
    }
}
