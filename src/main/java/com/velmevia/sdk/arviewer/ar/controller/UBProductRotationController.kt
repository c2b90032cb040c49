/*
 * Rotates a selected node about its own up axis in response to twist gestures, and tells an
 * optional listener when a twist begins and ends.
 */
package com.velmevia.sdk.arviewer.ar.controller

import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.ux.BaseTransformableNode
import com.google.ar.sceneform.ux.BaseTransformationController
import com.google.ar.sceneform.ux.TwistGesture
import com.google.ar.sceneform.ux.TwistGestureRecognizer

class UBProductRotationController(
    node: BaseTransformableNode,
    recognizer: TwistGestureRecognizer
) : BaseTransformationController<TwistGesture>(node, recognizer) {

    private var rotateListener: OnProductRotateListener? = null
    /**
     * Scale from twist degrees to node degrees with the sign reversed, so a 4-degree twist turns
     * the node by -10 degrees.
     */
    var rotationRateDegrees = 2.5f

    fun setOnRotateListener(value: OnProductRotateListener?) {
        this.rotateListener = value
    }

    fun getOnRotateListener(): OnProductRotateListener? {
        return rotateListener
    }

    /**
     * Reports onRotateStart each time the base class asks, before the selection check decides
     * whether the twist starts.
     */
    override fun canStartTransformation(gesture: TwistGesture): Boolean {
        rotateListener?.onRotateStart()
        return transformableNode.isSelected
    }

    override fun onContinueTransformation(gesture: TwistGesture) {
        val rotationAmount = -gesture.deltaRotationDegrees * rotationRateDegrees
        val rotation = Quaternion(Vector3.up(), rotationAmount)
        // Multiplying on the right applies the turn in the node's local frame, adding to its
        // rotation on each step.
        transformableNode.localRotation = Quaternion.multiply(transformableNode.localRotation, rotation)
    }

    override fun onEndTransformation(gesture: TwistGesture) {
        rotateListener?.onRotateEnd()
    }

    interface OnProductRotateListener {
        fun onRotateStart()
        fun onRotateEnd()
    }
}
