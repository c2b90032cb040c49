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

    /** Pixels between the fingers. */
    public float gap() {
        return gap;
    }

    /** Change of the gap since the last update, in pixels and in inches. */
    public float gapDelta() {
        return gapDelta;
    }

    public float gapDeltaInches() {
        return gapDeltaInches;
    }

    @Override
    PinchGesture self() {
        return this;
    }
}
