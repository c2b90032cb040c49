/*
 * A base Sceneform node that can hold a camera, turn itself to face that camera, and clear its
 * renderable and parent to detach. It can register itself as its own lifecycle listener, so
 * subclasses override the empty activation, deactivation and update callbacks to react to those
 * events.
 */
package com.velmevia.sdk.arviewer.ar.node.base

import com.google.ar.sceneform.Camera
import com.google.ar.sceneform.FrameTime
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.Vector3

/**
 * 3Dデータを扱う場合の基底クラス
 *
 * @property cameraNode カメラノード
 */
open class UBBaseNode(val cameraNode: Camera? = null) : Node(), Node.LifecycleListener {

    var isShowing = false

    override fun onActivated(node: Node) {
    }

    override fun onDeactivated(node: Node) {
    }

    override fun onUpdated(node: Node, frameTime: FrameTime) {
    }

    open fun lookRotationCameraNode() {
        cameraNode?.run {
            var lookDirection =
                    Vector3.subtract(this.worldPosition, this@UBBaseNode.worldPosition)
            lookDirection = Vector3(lookDirection.x, lookDirection.y, lookDirection.z)
            // The direction runs from this node to the camera, so the node's forward axis ends up
            // facing the camera, with world up as the up vector.
            this@UBBaseNode.worldRotation = Quaternion.lookRotation(lookDirection, Vector3.up())
        }
    }

    open fun detach() {
        renderable = null
        parent = null
    }

    open fun setLifecycleListener(enabled: Boolean) {
        if (enabled) addLifecycleListener(this) else removeLifecycleListener(this)
    }
}
