// Stand-in for Sceneform's gestures (com.google.ar.sceneform.ux), which are not served: a touch
// gesture that began on a node (or on nothing) and reports its updates and its end to the one
// controller that took it.
package com.google.ar.sceneform.ux;

import com.google.ar.sceneform.Node;

public abstract class BaseGesture<T extends BaseGesture<T>> {
    public interface OnGestureEventListener<T extends BaseGesture<T>> {
        void onUpdated(T gesture);

        void onFinished(T gesture);
    }

    private final Node targetNode;
    private OnGestureEventListener<T> listener;

    BaseGesture(Node targetNode) {
        this.targetNode = targetNode;
    }

    /** The node the gesture began on, or null. */
    public Node getTargetNode() {
        return targetNode;
    }

    public void setGestureEventListener(OnGestureEventListener<T> listener) {
        this.listener = listener;
    }

    abstract T self();

    void update() {
        if (listener != null) listener.onUpdated(self());
    }

    void finish() {
        if (listener != null) listener.onFinished(self());
        listener = null;
    }
}
