/*
 * Places a figure in an AR scene as a node whose drag, pinch and twist gestures go to three
 * controllers, and scales, rotates, moves and floats it with property animators. Scale and
 * rotation requests keep the scale controller's ratio in step with localScale. They share one busy
 * flag, so a second scale or rotation animation is refused while one runs. Floating runs in stages
 * on a child rootNode: a start animator rises and settles at the start height, a looping animator
 * bobs between the start and end heights, and an end animator returns it to the origin. While the
 * node is its own lifecycle listener, each frame shrinks the shadow with height and reports
 * whole-number scale changes to the parent Figure.
 */
package com.velmevia.sdk.arviewer.ar.node

import android.animation.Animator
import android.animation.ObjectAnimator
import android.util.Log
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.BounceInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import com.google.ar.sceneform.AnchorNode
import com.google.ar.sceneform.FrameTime
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.collision.Box
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.QuaternionEvaluator
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.math.Vector3Evaluator
import com.google.ar.sceneform.ux.BaseTransformableNode
import com.google.ar.sceneform.ux.TransformationSystem
import com.velmevia.sdk.arviewer.ar.controller.UBRotationController
import com.velmevia.sdk.arviewer.ar.controller.UBScaleController
import com.velmevia.sdk.arviewer.ar.controller.UBTranslationWithoutRotateController
import kotlin.math.max

class UBTransformableNode(
    transformationSystem: TransformationSystem,
) : BaseTransformableNode(transformationSystem), Node.LifecycleListener {

    /**
     * Set by setFigureRotation even when an animated rotation is refused, so it holds the last
     * requested angle, not necessarily the one shown.
     */
    var figureRotation = 0F
    /**
     * Stays at -1 until resetFigure or an in-range setFigureScale stores a ratio from the scale
     * controller.
     */
    var figureScale = -1F
        private set
    /**
     * These limits reach the scale controller only when setZoomable copies them over.
     */
    var figureMinScale = 20F
    var figureMaxScale = 100F

    //This value is a parameter that matches the visual measurement of size.
    var currentScaleRatio = 1F

    /**
     * Shared by scale and rotation animations and set when one starts, then cleared on end or
     * cancel; while true, setScaleWithAnimation and setRotationWithAnimation return without doing
     * anything.
     */
    private var mIsAnimating = false
    private var selected = false
    /**
     * True from the moment the floating start animation begins until the floating sequence ends or
     * is cancelled; it gates shadow shrinking in onUpdated and whether the start and end floating
     * animations run.
     */
    private var isFloatingState = false
    private var floatingAnimator: ObjectAnimator? = null
    private var floatingStartAnimator: ObjectAnimator? = null
    /**
     * Captured when the node is constructed; resetFigure, setFigureScale and setFigureOriginSize
     * measure from these.
     */
    private val originRotation = localRotation
    private val originScale = localScale
    /**
     * Target length of the longest side in setFigureDefaultSize; nothing here changes it.
     */
    private var baseSize = 1F
    /**
     * The scale each node had when assigned serves as the full-size reference for shrinking.
     */
    private var bottomReticleScale = Vector3(1F, 1F, 1F)
    private var bottomShadowScale = Vector3(1F, 1F, 1F)
    /**
     * Starts at 100, so the first frame whose truncated x scale differs from 100 reports a scale
     * change.
     */
    private var lastRoundedScale = 100

    var isAllowOverlap = false
    var rootNode: Node? = null
        private set
    var bottomReticleNode: Node? = null
        set(value) {
            field = value
            // Records the node's scale at assignment; a null node resets the reference to unit
            // scale.
            bottomReticleScale = value?.localScale ?: Vector3(1F, 1F, 1F)
        }
    var bottomShadowNode: Node? = null
        set(value) {
            field = value
            bottomShadowScale = value?.localScale ?: Vector3(1F, 1F, 1F)
        }


    /**
     * All three controllers are built against the system's recognizers but act only once
     * setTransformation(true) attaches them.
     */
    val rotationController =
        UBRotationController(
            this,
            transformationSystem.twistRecognizer
        )

    val scaleController: UBScaleController =
        UBScaleController(this, transformationSystem.pinchRecognizer)

    val translationController = UBTranslationWithoutRotateController(
        this,
        transformationSystem.dragRecognizer
    )


    override fun onActivated(node: Node?) {
    }

    override fun onDeactivated(node: Node?) {
    }

    /*
    shadowNode is transformed to appear smaller as it floats upward
     */
    override fun onUpdated(node: Node?, frameTime: FrameTime?) {
        if (isFloatingState) {
            bottomShadowNode?.let { node ->
                if (node.isEnabled) {
                    val startPoint = Figure.FLOATING_POSITION.START.value
                    val endPoint = Figure.FLOATING_POSITION.END.value
                    val floatingSpace = endPoint - startPoint
                    // rootNode is dereferenced with !!, so createRootNode must run before floating
                    // starts.
                    val currentPosition = this.rootNode!!.localPosition.y
                    // Outside the start-to-end band the shadow keeps whatever scale it last had.
                    if (currentPosition >= startPoint && currentPosition <= endPoint) {
                        // floatingSpace - (endPoint - y) reduces to y - startPoint, so the factor
                        // is 1 - (y - startPoint) * 1000. At the start height the shadow keeps its
                        // recorded size, and 0.0005 above it the factor is 0.5. The z component is
                        // forced to 0.
                        val sizeCalculation =
                            Vector3(bottomShadowScale.x, bottomShadowScale.y, 0F).scaled(
                                1 - ((floatingSpace - (endPoint - this.rootNode!!.localPosition.y)) * 1000F)
                            )

                        // Non-positive factors are skipped, so once the root rises far enough the
                        // shadow stays at its last positive size.
                        if (sizeCalculation.x > 0F && sizeCalculation.y > 0F)
                            node.localScale = sizeCalculation
                    }
                }
            }

        } else {
            // When not floating, the reticle is held at unit world scale every frame, whatever the
            // node's own scale.
            bottomReticleNode?.worldScale = Vector3(1F, 1F, 1F)
        }
        // Truncates the x scale, so 57.9 becomes 57 and gives a ratio of 0.57. The listener fires
        // only when that whole number changes. The parent must be a Figure or the cast throws.
        if (localScale.x.toInt() != lastRoundedScale) {
            lastRoundedScale = localScale.x.toInt()
            currentScaleRatio = (lastRoundedScale.toFloat() / 100F)
            (parent as Figure).figureStateListener?.onScaleChanged(parent as Figure)
        }
    }

    /**
     * The property name makes the animator call setWorldPosition. Upward moves decelerate and
     * downward ones bounce over 500 ms; without animation, the animator's default duration and
     * interpolator apply. The animator is returned already started, so the caller can cancel it.
     */
    fun changeWorldPosition(
        from: Vector3, to: Vector3,
        animation: Boolean
    ): ObjectAnimator {
        return ObjectAnimator().apply {
            setAutoCancel(true)
            setTarget(this@UBTransformableNode)
            setObjectValues(from, to)
            setPropertyName("worldPosition")
            setEvaluator(Vector3Evaluator())

            if (animation) {
                interpolator =
                    if (from.y < to.y) DecelerateInterpolator() else BounceInterpolator()
                duration = 500L
            }
            start()
        }
    }

    /**
     * Returns the flag from setFigureSelect rather than asking the transformation system.
     */
    override fun isSelected(): Boolean {
        return selected
    }

    /**
     * onUpdated runs only while the node is registered here.
     */
    fun setLifecycleListener(isEnable: Boolean) {
        if (isEnable) addLifecycleListener(this)
        else removeLifecycleListener(this)
    }


    /**
     * Without these controllers, gestures do nothing to the node.
     */
    fun setTransformation(isEnable: Boolean) {
        if (isEnable) {
            addTransformationController(translationController)
            addTransformationController(scaleController)
            addTransformationController(rotationController)
        } else {
            removeTransformationController(translationController)
            removeTransformationController(scaleController)
            removeTransformationController(rotationController)
        }
    }

    /**
     * Pauses instead of cancelling, so the cancel listener that snaps the root node home does not
     * run, and resumeFloatingAnimation continues from the same point.
     */
    fun cancelFloatingAnimation() {
        floatingAnimator?.run {
            if (!isPaused) pause()
        }
    }

    fun resumeFloatingAnimation() {
        floatingAnimator?.run {
            resume()
        }
    }

    /**
     * Cancelling the start animator runs its cancel listener, which begins the end animation.
     * Ending the looping animator runs its end listener, which drops it and starts the 150 ms
     * return to its origin.
     */
    fun endFloatingAnimation() {
        floatingStartAnimator?.run {
            cancel()
        }

        floatingAnimator?.run {
            end()
        }
    }

    fun resetFigure(): Boolean {
        // Both rotations take the captured origin value, and the scale ratio reaches the
        // controller before localScale changes.
        localRotation = originRotation
        worldRotation = originRotation
        figureScale = scaleController.getScaleRatioFromScale(originScale)
        scaleController.updateScaleRatio(figureScale)
        localScale = originScale
        return true
    }

    fun setFigureDefaultSize() {
        // Throws if the node's collision shape is not a Box.
        val boxSize = collisionShape as Box
        // If the box is 0.2 × 0.5 × 0.3 and baseSize is 1, maxValue is 0.5 and every axis is
        // scaled by 2, so the longest side becomes 1 unit.
        val maxValue = max(max(boxSize.size.x, boxSize.size.y), boxSize.size.z)
        val value = 1 / (maxValue / baseSize)
        val targetRatio = Vector3(
            value,
            value,
            value
        )
        val targetScaleRatio = scaleController.getScaleRatioFromScale(targetRatio)
        scaleController.updateScaleRatio(targetScaleRatio)
        localScale = targetRatio
    }

    @JvmOverloads
    fun setFigureScale(
        value: Float, animation: Boolean = false, duration: Int = 1000,
        callback: (() -> Unit)? = null
    ) {
        // The bounds are the controller's, which setZoomable copies from figureMinScale and
        // figureMaxScale. A value out of range only logs and never invokes the callback.
        if (value >= scaleController.minScale && value <= scaleController.maxScale) {
            // value multiplies the origin scale: an origin of (1,1,1) with value 50 gives
            // (50,50,50).
            val targetRatio = Vector3(
                originScale.x,
                originScale.y,
                originScale.z
            ).scaled(value)
            val targetScaleRatio = scaleController.getScaleRatioFromScale(targetRatio)
            figureScale = targetScaleRatio

            if (animation) {
                // If another animation is running, the animated path is refused and the callback
                // is skipped.
                setScaleWithAnimation(
                    figureScale,
                    localScale,
                    targetRatio,
                    duration,
                    callback
                )
            } else {
                scaleController.updateScaleRatio(targetScaleRatio)
                localScale = targetRatio
                callback?.invoke()
            }
        } else {
            Log.d("ARViewerSDK", "The ratio is outside the maximum to minimum range.")
        }
    }

    fun setScaleWithAnimation(
        currentRatio: Float,
        from: Vector3,
        to: Vector3,
        duration: Int,
        callback: (() -> Unit)?
    ) {
        // A refused call changes nothing and never calls back.
        if (mIsAnimating) return
        // Declared lateinit so the end listener can refer to the animator that the same expression
        // builds.
        lateinit var animator: ObjectAnimator
        // Marks the controller as animating before start; onAnimationEnd clears the mark and
        // pushes currentRatio again.
        scaleController.animating = true
        scaleController.updateScaleRatio(currentRatio)
        animator = ObjectAnimator().apply {
            setObjectValues(
                from,
                to
            )
            setPropertyName("localScale")
            setEvaluator(Vector3Evaluator())
            repeatCount = 0
            interpolator = LinearInterpolator()
            setAutoCancel(true)
            setTarget(this@UBTransformableNode)
            this.duration = duration.toLong()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    isEnabled = true
                    mIsAnimating = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    scaleController.animating = false
                    scaleController.updateScaleRatio(currentRatio)
                    callback?.invoke()
                    animator.removeAllListeners()
                    mIsAnimating = false
                }

                override fun onAnimationCancel(animation: Animator) {
                    mIsAnimating = false
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

            })
        }
        animator.start()
    }


    fun setFigureOriginSize() {
        val targetScale = Vector3(
            originScale.x,
            originScale.y,
            originScale.z
        )
        val targetScaleRatio = scaleController.getScaleRatioFromScale(targetScale)
        scaleController.updateScaleRatio(targetScaleRatio)
        localScale = originScale
    }

    /**
     * Rotates linearly over 500 ms, with quaternion interpolation between from and to.
     */
    fun setRotationWithAnimation(from: Quaternion, to: Quaternion, callback: (() -> Unit)? = null) {
        if (mIsAnimating) return
        lateinit var animator: ObjectAnimator
        animator = ObjectAnimator()
        animator.apply {
            setObjectValues(
                from,
                to
            )
            setPropertyName("localRotation")
            setEvaluator(QuaternionEvaluator())
            repeatCount = 0
            interpolator = LinearInterpolator()
            setAutoCancel(true)
            setTarget(this@UBTransformableNode)
            duration = 500L
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    mIsAnimating = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    mIsAnimating = false
                    animator.removeAllListeners()
                    callback?.invoke()
                }

                override fun onAnimationCancel(animation: Animator) {
                    mIsAnimating = false
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        }
        animator.start()
    }

    fun setFigureRotation(
        value: Float,
        animation: Boolean,
        callback: (() -> Unit)? = null
    ) {
        figureRotation = value
        // Sceneform's axisAngle takes degrees, so value is an angle in degrees about the up axis.
        val targetRotation = Quaternion.axisAngle(Vector3.up(), value)

        // On the animated path the callback runs when the rotation ends; a rotation refused while
        // another animation runs skips it.
        if (animation) {
            setRotationWithAnimation(localRotation, targetRotation, callback)
        } else {
            localRotation = targetRotation
            callback?.invoke()
        }
    }

    fun setFigureSelect(isSelect: Boolean) {
        selected = isSelect
    }

    /**
     * The animation for figures that float between the start and end points of figures
     * in AR space
     */
    fun setFloatingAnimation(
        originPosition: Vector3,
        bottom: Vector3,
        top: Vector3,
        duration: Int,
        callback: (() -> Unit)?
    ) {
        // If a looping animator already exists, it is restarted as is, and the new positions,
        // duration, callback and originPosition are ignored.
        if (floatingAnimator == null) {
            floatingAnimator = ObjectAnimator().apply {
                setObjectValues(
                    bottom,
                    top
                )
            }
            floatingAnimator?.run {
                setPropertyName("localPosition")
                setEvaluator(Vector3Evaluator())
                // Reverses on each repeat without end, moving bottom to top to bottom until it is
                // ended, cancelled or paused.
                repeatMode = ObjectAnimator.REVERSE
                repeatCount = ObjectAnimator.INFINITE
                interpolator = AccelerateDecelerateInterpolator()
                setAutoCancel(true)
                // Animates rootNode rather than this node, so the node's own transform is left
                // alone.
                setTarget(rootNode)
                this.duration = duration.toLong()
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        isEnabled = true

                    }

                    // end() reaches here. The animator is dropped so a later call builds a new
                    // one, then the root node moves back over 150 ms, and the callback runs when
                    // that finishes.
                    override fun onAnimationEnd(animation: Animator) {
                        floatingAnimator!!.removeAllListeners()
                        floatingAnimator = null
                        mIsAnimating = false
                        setFloatingEndAnimation(originPosition, 150, callback)
                    }

                    // Cancelling snaps straight to originPosition and clears the floating state
                    // without invoking the callback.
                    override fun onAnimationCancel(animation: Animator) {
                        floatingAnimator!!.removeAllListeners()
                        floatingAnimator = null
                        mIsAnimating = false
                        isFloatingState = false
                        rootNode?.localPosition = originPosition
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
            }
        }
        floatingAnimator?.start()
    }


    fun setFloatingStartAnimation(
        bottom: Vector3,
        top: Vector3,
        duration: Int,
        callback: (() -> Unit)?
    ) {
        // Ignored while already floating.
        if (!isFloatingState) {
            val animator = ObjectAnimator()
            animator.apply {
                // Three keyframes: the root rises from bottom to top, then settles at the start
                // height, keeping bottom's x and z.
                setObjectValues(
                    bottom, top,
                    Vector3(
                        bottom.x,
                        Figure.FLOATING_POSITION.START.value,
                        bottom.z
                    )
                )
            }
            animator.run {
                setPropertyName("localPosition")
                setEvaluator(Vector3Evaluator())
                interpolator = AccelerateDecelerateInterpolator()
                setAutoCancel(true)
                setTarget(rootNode)
                this.duration = duration.toLong()
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        isEnabled = true
                        isFloatingState = true
                    }

                    // On completion it hands over to the loop between the start and end heights,
                    // 1000 ms per leg; when the loop ends, the root returns to the zero position.
                    override fun onAnimationEnd(animation: Animator) {
                        animation.removeAllListeners()
                        setFloatingAnimation(
                            Vector3.zero(),
                            Vector3(
                                bottom.x,
                                Figure.FLOATING_POSITION.START.value,
                                bottom.z
                            ),
                            Vector3(
                                bottom.x,
                                Figure.FLOATING_POSITION.END.value,
                                bottom.z
                            ),
                            1000,
                            callback
                        )
                    }

                    // If cancelled after starting, the floating state is still set, so the 150 ms
                    // return to zero runs. If cancelled before starting, the state is false, the
                    // end animation does nothing, and the callback is not invoked.
                    override fun onAnimationCancel(animation: Animator) {
                        animation.removeAllListeners()
                        setFloatingEndAnimation(Vector3.zero(), 150, callback)
                        mIsAnimating = false
                        isFloatingState = false
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
            }
            // Kept so endFloatingAnimation can cancel it.
            floatingStartAnimator = animator
            animator.start()
        }
    }

    fun createRootNode() {
        // The floating animators target this child, so it must exist before any floating call.
        rootNode = AnchorNode()
        rootNode?.run {
            localPosition = Vector3.zero()
            setParent(this@UBTransformableNode)
        }
    }

    /**
     * Copies the limits on each call, so later changes to figureMinScale or figureMaxScale take
     * effect only after calling this again.
     */
    fun setZoomable(isEnable: Boolean) {
        scaleController.isEnabled = isEnable
        scaleController.maxScale = figureMaxScale
        scaleController.minScale = figureMinScale
    }

    /**
     * The parent must be a Figure; this flags its selection box while a size change is under way.
     */
    fun startChangingSize() {
        (parent as Figure).selectedBoxNode?.changeSize = true
    }

    fun stopChangingSize() {
        (parent as Figure).selectedBoxNode?.changeSize = false
    }

    /**
     * Stops the floating animation and moves the root node back to the origin position
     */
    fun setFloatingEndAnimation(
        originPosition: Vector3,
        duration: Int,
        callback: (() -> Unit)?
    ) {
        // Does nothing unless the node is floating, so a second call after the state is cleared
        // has no effect.
        if (isFloatingState) {
            floatingAnimator?.cancel()
            val animator = ObjectAnimator()
            animator.run {
                // Starts from the root node's current position, so it glides from wherever the
                // loop left it.
                setObjectValues(
                    rootNode?.localPosition,
                    originPosition
                )
                setPropertyName("localPosition")
                setEvaluator(Vector3Evaluator())
                interpolator = AccelerateInterpolator()
                setAutoCancel(true)
                setTarget(rootNode)
                this.duration = duration.toLong()
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        isEnabled = true
                    }

                    // Only completion clears the floating state and calls back; cancelling this
                    // animator does neither.
                    override fun onAnimationEnd(animation: Animator) {
                        animation.removeAllListeners()
                        mIsAnimating = false
                        isFloatingState = false
                        callback?.invoke()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
            }
            animator.start()
        }
    }

}
