/*
 * Turns a twist gesture on a selected node into rotation about the up axis, scaled by
 * rotationRateDegrees, pausing the node's floating animation while it turns and resuming it
 * afterwards; an optional listener is told when rotation starts and ends.
 */
package com.velmevia.sdk.arviewer.ar.controller

import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.ux.BaseTransformableNode
import com.google.ar.sceneform.ux.BaseTransformationController
import com.google.ar.sceneform.ux.TwistGesture
import com.google.ar.sceneform.ux.TwistGestureRecognizer
import com.velmevia.sdk.arviewer.ar.node.UBTransformableNode

class UBRotationController(
    node: BaseTransformableNode,
    recognizer: TwistGestureRecognizer
) : BaseTransformationController<TwistGesture>(node, recognizer) {

    /**
     * Multiplier applied to each gesture's degree delta.
     */
    var rotationRateDegrees = 2.5f
    var onRotateListener: OnRotateListener? = null

    override fun canStartTransformation(gesture: TwistGesture): Boolean {
        onRotateListener?.onRotateStart()
        return transformableNode.isSelected
    }

    override fun onContinueTransformation(gesture: TwistGesture) {
        (transformableNode as UBTransformableNode).cancelFloatingAnimation()

        // With a twist delta of 4 degrees and the default rate 2.5, rotationAmount is -10 degrees.
        val rotationAmount = -gesture.deltaRotationDegrees * rotationRateDegrees
        val rotationDelta = Quaternion(Vector3.up(), rotationAmount)
        // The delta is multiplied on the right, so each step builds on the node's current
        // rotation.
        transformableNode.localRotation = Quaternion.multiply(transformableNode.localRotation, rotationDelta)
    }

    override fun onEndTransformation(gesture: TwistGesture) {
        (transformableNode as UBTransformableNode).resumeFloatingAnimation()
        onRotateListener?.onRotateEnd()
    }

    interface OnRotateListener {
        fun onRotateStart()
        fun onRotateEnd()
    }
}
