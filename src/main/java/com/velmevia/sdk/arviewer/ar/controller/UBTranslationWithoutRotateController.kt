/*
 * Sceneform drag controller. A drag may start only while the node is selected and only on that
 * node or one of its descendants. Each move hit-tests the current AR frame at the finger and
 * places the node's world position at the first hit inside a detected plane's polygon. Rotation is
 * never changed, and ending a drag does nothing.
 */
package com.velmevia.sdk.arviewer.ar.controller

import com.google.ar.core.Plane
import com.google.ar.sceneform.ArSceneView
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.ux.BaseTransformationController
import com.google.ar.sceneform.ux.DragGesture
import com.google.ar.sceneform.ux.DragGestureRecognizer
import com.velmevia.sdk.arviewer.ar.node.UBTransformableNode

/**
 * Drags its figure over the detected planes: a drag that starts on the selected figure moves it
 * to where the finger's ray meets a plane, keeping its rotation.
 */
class UBTranslationWithoutRotateController(
    node: UBTransformableNode,
    recognizer: DragGestureRecognizer
) : BaseTransformationController<DragGesture>(node, recognizer) {

    override fun canStartTransformation(gesture: DragGesture): Boolean {
        if (!transformableNode.isSelected) return false
        var target: Node? = gesture.targetNode
        // Walks up the parents from the touched node. Reaching the controlled node means the touch
        // was on it or its child; reaching null means the touch was elsewhere.
        while (target != null && target != transformableNode) target = target.parent
        return target != null
    }

    override fun onContinueTransformation(gesture: DragGesture) {
        // Without an ArSceneView or a current frame this move is skipped and the node stays where
        // it is.
        val frame = (transformableNode.scene?.view as? ArSceneView)?.arFrame ?: return
        val position = gesture.position
        // ARCore returns hits nearest first, so this takes the nearest hit inside a plane's
        // polygon. Hits outside the polygon are ignored.
        val hit = frame.hitTest(position.x, position.y).firstOrNull {
            val plane = it.trackable
            plane is Plane && plane.isPoseInPolygon(it.hitPose)
        } ?: return
        // Only the world position is set, so the node's rotation and scale stay as they were.
        transformableNode.worldPosition = Vector3(hit.hitPose.tx(), hit.hitPose.ty(), hit.hitPose.tz())
    }

    override fun onEndTransformation(gesture: DragGesture) {
    }
}
