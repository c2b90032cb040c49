package com.velmevia.sdk.arviewer.ar.controller;

import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.ux.BaseTransformableNode;
import com.google.ar.sceneform.ux.BaseTransformationController;
import com.google.ar.sceneform.ux.PinchGesture;
import com.google.ar.sceneform.ux.PinchGestureRecognizer;
import com.velmevia.sdk.arviewer.ar.node.UBTransformableNode;

/**
 * Scales its node by pinching, between minScale and maxScale. The node's scale is its first scale
 * times a ratio in percent, as UBTransformableNode.setFigureScale sets it: 100 for the original
 * size.
 */
public class UBScaleController extends BaseTransformationController<PinchGesture> {
    /** Percent gained per inch the fingers spread. */
    private static final float SENSITIVITY = 75f;

    private final Vector3 baseScale;
    private float minScale = 20f;
    private float maxScale = 100f;
    private float scaleRatio = 100f;
    private boolean animating = false;

    public UBScaleController(BaseTransformableNode node, PinchGestureRecognizer recognizer) {
        super(node, recognizer);
        baseScale = node.getLocalScale();
    }

    public float getMinScale() {
        return minScale;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    /** While a scale animation runs, pinches are refused. */
    public boolean getAnimating() {
        return animating;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    /**
     * The ratio of scale to the node's first scale, which is the percent the callers work in: the
     * node set to its first scale times 150 gives 150.
     */
    public float getScaleRatioFromScale(Vector3 scale) {
        return baseScale.x == 0f ? 0f : scale.x / baseScale.x;
    }

    /** Tells the controller the ratio the node was set to elsewhere, so pinches go on from it. */
    public void updateScaleRatio(float ratio) {
        scaleRatio = ratio;
    }

    @Override
    protected boolean canStartTransformation(PinchGesture gesture) {
        if (animating || !getTransformableNode().isSelected()) return false;
        if (getTransformableNode() instanceof UBTransformableNode) {
            ((UBTransformableNode) getTransformableNode()).startChangingSize();
        }
        return true;
    }

    @Override
    protected void onContinueTransformation(PinchGesture gesture) {
        scaleRatio = Math.max(minScale, Math.min(maxScale, scaleRatio + gesture.gapDeltaInches() * SENSITIVITY));
        getTransformableNode().setLocalScale(baseScale.scaled(scaleRatio));
    }

    @Override
    protected void onEndTransformation(PinchGesture gesture) {
        if (getTransformableNode() instanceof UBTransformableNode) {
            ((UBTransformableNode) getTransformableNode()).stopChangingSize();
        }
    }
}
