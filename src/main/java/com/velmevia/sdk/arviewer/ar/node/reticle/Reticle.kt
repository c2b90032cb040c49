/*
 * Places an AR reticle either unanchored in front of the camera or anchored on a detected plane,
 * and gives subclasses four state callbacks to redraw it. setAttachCamera sets isAttachedCamera
 * true and planedFlag false, and setAttachPlane sets the reverse, so callers can read which mode
 * is active. Only the move to the camera eases the rotation through animateRotation.
 */
package com.velmevia.sdk.arviewer.ar.node.reticle

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.animation.LinearInterpolator
import com.google.ar.core.Anchor
import com.google.ar.sceneform.AnchorNode
import com.google.ar.sceneform.Camera
import com.google.ar.sceneform.NodeParent
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.QuaternionEvaluator
import com.google.ar.sceneform.math.Vector3

abstract class Reticle : AnchorNode() {
    var planedFlag = false
    var isPreviewing = false
    var isAttachedCamera = false

    private var mIsAnimating = false

    init {
        name = "ReticleNode"
    }

    /**
     * Made unanchored
     */
    fun setAttachCamera(camera: Camera, rotationQuaternion: Quaternion) {
        // Camera pose is read before reparenting. The target is 2.2 units ahead: a camera at
        // (0,1,0) facing (0,0,-1) gives (0,1,-2.2), which worldToLocalPoint turns into (0,0,-2.2)
        // for an unrotated, unscaled camera.
        val cameraPosition = camera.worldPosition
        val forward = camera.forward
        val localFrontPosition = Vector3.add(cameraPosition, forward.scaled(2.2f))
        setParent(camera)
        // Clearing the anchor means it no longer sets the node's pose, so the camera parent does.
        anchor?.run {
            detach()
            anchor = null
        }
        localPosition = camera.worldToLocalPoint(localFrontPosition)
        animateRotation(localRotation, rotationQuaternion)
        isAttachedCamera = true
        planedFlag = false
    }

    /**
     * Made anchored
     */
    fun setAttachPlane(anchor: Anchor?, plane: NodeParent) {
        setParent(plane)
        // A null anchor keeps the current one. A new anchor first detaches the old one.
        if (anchor != null) {
            if (this.anchor != null) {
                this.anchor?.detach()
                this.anchor = null
            }
            this.anchor = anchor
        }
        localRotation = Quaternion.axisAngle(Vector3.zero(), 0.0f)
        isAttachedCamera = false
        planedFlag = true
    }

    fun animateRotation(from: Quaternion, to: Quaternion) {
        // Skipped while a rotation runs. The flag is set in onAnimationStart, so it turns true
        // only after start.
        if (mIsAnimating) return
        val animator: ObjectAnimator = ObjectAnimator().apply {
            setObjectValues(from, to)
            // ObjectAnimator calls setLocalRotation by this name. QuaternionEvaluator interpolates
            // linearly over 300 ms, and auto-cancel stops other localRotation animators on this
            // node.
            setPropertyName("localRotation")
            setEvaluator(QuaternionEvaluator())
            repeatCount = 0
            interpolator = LinearInterpolator()
            setAutoCancel(true)
            setTarget(this@Reticle)
            duration = 300L
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                mIsAnimating = true
            }

            override fun onAnimationEnd(animation: Animator) {
                mIsAnimating = false
                animator.removeAllListeners()
            }

            override fun onAnimationCancel(animation: Animator) {
                mIsAnimating = false
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
        animator.start()
    }

    var isVisibility: Boolean
        get() = isEnabled
        /**
         * Renamed because this setter and setVisibility(Boolean) would have the same JVM
         * signature.
         */
        @JvmName("setVisibilityState") set(visibility) = setVisibility(visibility)

    fun setVisibility(visible: Boolean) {
        isEnabled = visible
    }

    abstract fun onPlaned()
    abstract fun onNotPlaned()
    abstract fun onAmbiguous()
    abstract fun onFinished()
}
