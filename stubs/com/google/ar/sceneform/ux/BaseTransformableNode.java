// Stand-in for Sceneform's BaseTransformableNode (com.google.ar.sceneform.ux), which is not
// served: a node that its transformation system can select and its controllers can move, turn and
// scale.
package com.google.ar.sceneform.ux;

import com.google.ar.sceneform.Node;

import java.util.ArrayList;

public class BaseTransformableNode extends Node {
    private final TransformationSystem transformationSystem;
    private final ArrayList<BaseTransformationController<?>> controllers = new ArrayList<>();

    public BaseTransformableNode(TransformationSystem transformationSystem) {
        this.transformationSystem = transformationSystem;
    }

    public TransformationSystem getTransformationSystem() {
        return transformationSystem;
    }

    public boolean isSelected() {
        return transformationSystem.getSelectedNode() == this;
    }

    public boolean select() {
        return transformationSystem.selectNode(this);
    }

    public <T extends BaseGesture<T>> void addTransformationController(BaseTransformationController<T> controller) {
        if (controllers.contains(controller)) return;
        controllers.add(controller);
        addLifecycleListener(controller);
        controller.getGestureRecognizer().addOnGestureStartedListener(controller);
    }

    public <T extends BaseGesture<T>> void removeTransformationController(BaseTransformationController<T> controller) {
        controllers.remove(controller);
        removeLifecycleListener(controller);
        controller.getGestureRecognizer().removeOnGestureStartedListener(controller);
    }
}
