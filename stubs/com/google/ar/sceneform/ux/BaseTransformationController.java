// Stand-in for Sceneform's BaseTransformationController (com.google.ar.sceneform.ux), which is not
// served: changes its node through one kind of gesture. While it is added to its node and enabled,
// it takes each new gesture that canStartTransformation accepts and follows it to its end.
package com.google.ar.sceneform.ux;

import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.Node;

public abstract class BaseTransformationController<T extends BaseGesture<T>>
        implements Node.LifecycleListener, BaseGestureRecognizer.OnGestureStartedListener<T>,
        BaseGesture.OnGestureEventListener<T> {
    private final BaseTransformableNode transformableNode;
    private final BaseGestureRecognizer<T> gestureRecognizer;
    private boolean enabled = true;
    /**
     * Sceneform exposes whether a controller is mid-gesture through isTransforming and the gesture
     * through getActiveGesture, but this stub keeps activeGesture private with no accessor.
     */
    private T activeGesture;

    public BaseTransformationController(BaseTransformableNode transformableNode, BaseGestureRecognizer<T> gestureRecognizer) {
        this.transformableNode = transformableNode;
        this.gestureRecognizer = gestureRecognizer;
    }

    public BaseTransformableNode getTransformableNode() {
        return transformableNode;
    }

    BaseGestureRecognizer<T> getGestureRecognizer() {
        return gestureRecognizer;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onGestureStarted(T gesture) {
        if (enabled && activeGesture == null && transformableNode.isActive() && canStartTransformation(gesture)) {
            activeGesture = gesture;
            gesture.setGestureEventListener(this);
        }
    }

    @Override
    public void onUpdated(T gesture) {
        onContinueTransformation(gesture);
    }

    @Override
    public void onFinished(T gesture) {
        activeGesture = null;
        onEndTransformation(gesture);
    }

    @Override
    public void onActivated(Node node) {
    }

    @Override
    public void onDeactivated(Node node) {
    }

    @Override
    public void onUpdated(Node node, FrameTime frameTime) {
    }

    protected abstract boolean canStartTransformation(T gesture);

    protected abstract void onContinueTransformation(T gesture);

    protected abstract void onEndTransformation(T gesture);
}
