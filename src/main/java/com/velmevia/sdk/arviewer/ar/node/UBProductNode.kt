/*
 * Displays a product model as a Sceneform transformable node, with drag-rotation and pinch-scaling
 * handled by two controllers bound to the transformation system's drag and pinch recognizers. Code
 * can also scale the model or play a fling rotation, each by running an ObjectAnimator on the
 * node's localScale or localRotation property. A single mIsAnimating flag is shared by both
 * animations, so a new scale or fling request is ignored while either one runs. Fling start and
 * end are reported to the optional drag listener, and setTransformation adds or removes both
 * controllers together.
 */
package com.velmevia.sdk.arviewer.ar.node

import android.animation.Animator
import android.animation.ObjectAnimator
import android.util.Log
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.QuaternionEvaluator
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.math.Vector3Evaluator
import com.google.ar.sceneform.ux.BaseTransformableNode
import com.google.ar.sceneform.ux.TransformationSystem
import com.velmevia.sdk.arviewer.ar.controller.UBProductDragRotationController
import com.velmevia.sdk.arviewer.ar.controller.UBProductScaleController

class UBProductNode(
    transformationSystem: TransformationSystem
) : BaseTransformableNode(transformationSystem) {

    var isFling: Boolean = false
    var isDragging: Boolean = false
    /**
     * Set when a scale or fling animation starts and cleared when it ends or is cancelled, so the
     * two animation kinds never overlap.
     */
    private var mIsAnimating: Boolean = false
    var detailProductNode: Node? = null
    var dragListener: UBProductDragListener? = null
    var radius: Float = 2.0f

    var dragRotationController: UBProductDragRotationController
    private var scaleController: UBProductScaleController
    private var baseScale: Vector3
    private var flingAnimator: ObjectAnimator? = null

    init {
        dragRotationController =
            UBProductDragRotationController(this, transformationSystem.dragRecognizer)
        scaleController = UBProductScaleController(this, transformationSystem.pinchRecognizer)
        // The scale captured at construction is the reference for every ratio, so a ratio
        // multiplies this value, not the current localScale.
        baseScale = localScale
        name = "ProductNode"
    }

    fun resetProduct(animation: Boolean) {
        if (animation) {
            dragRotationController.resetInitialStateWithAnimation()
        } else {
            dragRotationController.resetInitialState()
        }
        // A reset animates the scale over 300 ms, shorter than the 1000 ms default.
        setProductScale(Figure.SCALE_ORIGINAL, animation, 300)
        setLookDirection(Vector3.back())
    }

    fun setProductScale(
        ratio: Float,
        animation: Boolean = false,
        duration: Int = 1000,
        listener: (() -> Unit)? = null
    ) {
        // A ratio outside the controller's limits is logged and dropped, so the scale stays
        // unchanged and the listener is never called.
        if (ratio < scaleController.minScale || ratio > scaleController.maxScale) {
            Log.d("ARViewerSDK", "The ratio is outside the maximum to minimum range.")
            return
        }
        // For example, a base scale of (0.5, 0.5, 0.5) with ratio 2 gives a target of (1, 1, 1).
        val targetScale =
            Vector3(baseScale.x, baseScale.y, baseScale.z).scaled(ratio)
        val scaleRatio = scaleController.getScaleRatioFromScale(targetScale)
        if (animation) {
            setScaleWithAnimation(
                scaleRatio,
                localScale,
                targetScale,
                duration,
                listener
            )
        } else {
            scaleController.updateScaleRatio(scaleRatio)
            localScale = targetScale
            listener?.invoke()
        }
    }

    fun setScaleWithAnimation(
        ratio: Float, from: Vector3, to: Vector3, duration: Int, listener: (() -> Unit)?
    ) {

        // A request made during another animation returns at once, so its listener never fires.
        if (mIsAnimating) {
            return
        }

        scaleController.setAnimating(true)
        // The controller receives the new ratio before the animation starts and again when it
        // ends, so gesture scaling continues from the target value.
        scaleController.updateScaleRatio(ratio)
        val scaleAnimator = ObjectAnimator()
        scaleAnimator.setObjectValues(from, to)
        scaleAnimator.setPropertyName("localScale")
        scaleAnimator.setEvaluator(Vector3Evaluator())
        scaleAnimator.setRepeatCount(0)
        scaleAnimator.setInterpolator(LinearInterpolator())
        // Auto-cancel stops any other ObjectAnimator already animating this node's localScale when
        // this one starts.
        scaleAnimator.setAutoCancel(true)
        scaleAnimator.setTarget(this)
        scaleAnimator.setDuration(duration.toLong())
        scaleAnimator.addListener(object : Animator.AnimatorListener {

            override fun onAnimationStart(animation: Animator) {
                isEnabled = true
                mIsAnimating = true
            }

            override fun onAnimationEnd(animation: Animator) {
                scaleController.setAnimating(false)
                scaleController.updateScaleRatio(ratio)
                listener?.invoke()
                scaleAnimator.removeAllListeners()
                mIsAnimating = false
            }

            override fun onAnimationCancel(animation: Animator) {
                mIsAnimating = false
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        scaleAnimator.start()
    }

    fun setTransformation(enable: Boolean) {
        if (enable) {
            addTransformationController(dragRotationController)
            addTransformationController(scaleController)
        } else {
            removeTransformationController(dragRotationController)
            removeTransformationController(scaleController)
        }
    }

    fun setZoomable(enable: Boolean, maxRatio: Float, minRatio: Float) {
        scaleController.setEnabled(enable)
        // Limits are stored as the given ratio times 100, so a maxRatio of 3 becomes 300.
        scaleController.maxScale = maxRatio * 100
        scaleController.minScale = minRatio * 100
    }

    fun startFlingWithAnimation(flingRotates: Array<Quaternion>, duration: Long) {

        if (mIsAnimating) {
            return
        }
        // A finished or cancelled fling sets the animator to null, so each new fling gets a fresh
        // animator without listeners left over from earlier runs.
        if (flingAnimator == null) {
            flingAnimator = ObjectAnimator();
        }
        // Each quaternion is a keyframe, blended by QuaternionEvaluator, and the decelerate
        // interpolator slows the spin toward the last rotation.
        flingAnimator?.setObjectValues(*flingRotates)
        flingAnimator?.setPropertyName("localRotation")
        flingAnimator?.setEvaluator(QuaternionEvaluator())
        flingAnimator?.setRepeatCount(0)
        flingAnimator?.setInterpolator(DecelerateInterpolator())
        flingAnimator?.setAutoCancel(true)
        flingAnimator?.setTarget(this)
        flingAnimator?.setDuration(duration)
        flingAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                mIsAnimating = true
                // While isFling is true, the drag listener sees the fling as one continuous drag
                // from start to end.
                isFling = true
                dragListener?.onDragStart()
            }

            override fun onAnimationEnd(animation: Animator) {
                mIsAnimating = false
                isFling = false
                dragListener?.onDragEnd()
                flingAnimator?.removeAllListeners()
                flingAnimator = null
            }

            override fun onAnimationCancel(animation: Animator) {
                mIsAnimating = false
                isFling = false
                dragListener?.onDragEnd()
                flingAnimator?.removeAllListeners()
                flingAnimator = null
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        flingAnimator?.start()
    }

    fun stopFlingAnimation() {
        // end() jumps to the final rotation and fires onAnimationEnd, which resets the flags,
        // tells the listener the drag ended and releases the animator.
        if (mIsAnimating &&
            ((flingAnimator?.isRunning ?: false) || (flingAnimator?.isStarted ?: false))
        ) {
            flingAnimator?.end()
        }
    }

    // Listener interface
    interface UBProductDragListener {
        /**
         * This node calls only onDragStart and onDragEnd, once each around a fling animation.
         */
        fun onDragStart()
        fun onDragEnd()
        fun onDragging()
    }
}
