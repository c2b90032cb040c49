// Stand-in for Sceneform's TransformationSystem (com.google.ar.sceneform.ux), which is not served:
// keeps the selected node and feeds the scene's touches to the drag, pinch and twist recognizers.
package com.google.ar.sceneform.ux;

import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.google.ar.sceneform.HitTestResult;

public class TransformationSystem {
    private final DragGestureRecognizer dragRecognizer;
    private final PinchGestureRecognizer pinchRecognizer;
    private final TwistGestureRecognizer twistRecognizer;
    private SelectionVisualizer selectionVisualizer;
    private BaseTransformableNode selectedNode;

    public TransformationSystem(DisplayMetrics displayMetrics, SelectionVisualizer selectionVisualizer) {
        this.selectionVisualizer = selectionVisualizer;
        dragRecognizer = new DragGestureRecognizer(displayMetrics);
        pinchRecognizer = new PinchGestureRecognizer(displayMetrics);
        twistRecognizer = new TwistGestureRecognizer(displayMetrics);
    }

    public DragGestureRecognizer getDragRecognizer() {
        return dragRecognizer;
    }

    public PinchGestureRecognizer getPinchRecognizer() {
        return pinchRecognizer;
    }

    public TwistGestureRecognizer getTwistRecognizer() {
        return twistRecognizer;
    }

    public SelectionVisualizer getSelectionVisualizer() {
        return selectionVisualizer;
    }

    public void setSelectionVisualizer(SelectionVisualizer selectionVisualizer) {
        this.selectionVisualizer = selectionVisualizer;
    }

    public BaseTransformableNode getSelectedNode() {
        return selectedNode;
    }

    /** Selects node, or clears the selection for null; the visualizer shows the change. */
    public boolean selectNode(BaseTransformableNode node) {
        // Selection always succeeds in this stub, whereas Sceneform's selectNode returns false and
        // keeps the old selection while that node is being transformed.
        if (node == selectedNode) return true;
        if (selectedNode != null) selectionVisualizer.removeSelectionVisual(selectedNode);
        selectedNode = node;
        if (node != null) selectionVisualizer.applySelectionVisual(node);
        return true;
    }

    public void onTouch(HitTestResult hitTestResult, MotionEvent motionEvent) {
        dragRecognizer.onTouch(hitTestResult, motionEvent);
        pinchRecognizer.onTouch(hitTestResult, motionEvent);
        twistRecognizer.onTouch(hitTestResult, motionEvent);
    }
}
