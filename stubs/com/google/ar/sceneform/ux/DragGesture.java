// Stand-in for Sceneform's DragGesture (com.google.ar.sceneform.ux), which is not served: one
// finger moving; position and delta are in screen pixels.
package com.google.ar.sceneform.ux;

import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.math.Vector3;

public class DragGesture extends BaseGesture<DragGesture> {
    final Vector3 position;
    final Vector3 delta = new Vector3();

    DragGesture(Node targetNode, Vector3 position) {
        super(targetNode);
        this.position = new Vector3(position);
    }

    public Vector3 getPosition() {
        return new Vector3(position);
    }

    /** How far the finger moved since the last update. */
    public Vector3 getDelta() {
        return new Vector3(delta);
    }

    @Override
    DragGesture self() {
        return this;
    }
}
