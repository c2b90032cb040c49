/*
 * Builds a text label for a figure's size: the constructor picks a layout and a dp-per-meter sizer
 * from maxSize and AR mode, then loads a ViewRenderable and only in its callback sets the
 * renderable, position, name, text and color. Until that callback runs, sizeTextView and rootView
 * stay null, so setSizeText, showFadeIn and hideFadeOut do nothing. Each frame, onUpdated calls
 * lookRotationCameraNode and, once originDistanceToCamera is set, rescales the node by its current
 * camera distance. The fade methods share isShowing and isFadeAnimating, so only one fade runs at
 * a time.
 */
package com.velmevia.sdk.arviewer.ar.node.extension

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.TextView
import com.google.ar.sceneform.Camera
import com.google.ar.sceneform.FrameTime
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.DpToMetersViewSizer
import com.google.ar.sceneform.rendering.ViewRenderable
import com.velmevia.sdk.arviewer.R
import com.velmevia.sdk.arviewer.ar.RenderableLoader
import com.velmevia.sdk.arviewer.ar.node.base.UBBaseNode
import com.velmevia.sdk.arviewer.common.UBEnums
import java.util.function.Consumer

internal class SizeLabelNode(
    val context: Context,
    val camera: Camera? = null,
    var nearDirection: UBEnums.FigureSphereDirectionType,
    val position: Vector3,
    val sizeText: String,
    val labelColor: Int,
    val labelType: UBEnums.FigureSizeLabelType,
    val isARMode: Boolean = true,
    val maxSize: Float = 0.0f
) : UBBaseNode(camera) {

    private val baseSize = 700
    private var sizeTextView: TextView? = null
    private var rootView: View? = null
    var isFadeAnimating = false
    var originDistanceToCamera = 0f

    init {

        // Larger figures get a smaller dp-per-meter ratio so the label stays readable
        val dpSize = when {
            // The first matching branch wins, and size thresholds are checked before the mode.
            // With maxSize 0.025, either mode gets 700 / 2 = 350. In AR mode any maxSize up to
            // 0.01, including the default 0, falls to else and gets 700. In non-AR mode, 0.004
            // gives 1400 and 0 gives 2100.
            maxSize > 0.05f -> (baseSize / 5)
            maxSize > 0.04f -> (baseSize / 4)
            maxSize > 0.03f -> (baseSize / 3)
            maxSize > 0.02f -> (baseSize / 2)
            // 700 / 1.5 is 466.67, which toInt truncates to 466.
            maxSize > 0.01f -> (baseSize / 1.5f).toInt()
            !isARMode && maxSize > 0.005f -> baseSize
            !isARMode && maxSize > 0.003f -> (baseSize * 2)
            !isARMode -> (baseSize * 3)
            else -> baseSize
        }

        val meterialId = if (isARMode) R.layout.meterial_size else R.layout.material_size_non_ar

        // The consumer runs only after loading finishes, so every property below is applied late,
        // not during construction.
        RenderableLoader.load(
            ViewRenderable.builder().setView(context, meterialId)
                .setHorizontalAlignment(ViewRenderable.HorizontalAlignment.CENTER)
                .setVerticalAlignment(ViewRenderable.VerticalAlignment.CENTER)
                .setSizer(DpToMetersViewSizer(dpSize))
                .build(),
            Consumer { renderable ->
                renderable?.isShadowCaster = false
                renderable?.isShadowReceiver = false
                renderable?.renderPriority = 7
                name = labelType.value
                localPosition = position
                this@SizeLabelNode.renderable = renderable
                // Shrinks the current local scale to one hundredth; onUpdated overwrites it
                // through worldScale once originDistanceToCamera is non-zero.
                localScale = localScale.scaled(0.01f)
                sizeTextView = renderable?.view?.findViewById<View>(R.id.tv_size) as TextView
                sizeTextView?.text = sizeText
                sizeTextView?.setTextColor(labelColor)
                // rootView is the view whose alpha the fade animators change.
                rootView = renderable?.view
            })
    }

    override fun onActivated(node: Node) {
    }

    override fun onDeactivated(node: Node) {
    }

    override fun onUpdated(node: Node, frameTime: FrameTime) {
        if (isActive && isEnabled) {
            lookRotationCameraNode()
            // Zero means no reference distance was recorded, so the load-time scale is kept.
            // Otherwise scale grows linearly with distance: with 0.5 recorded and the camera now
            // 1.0 from the parent, worldScale becomes (2, 2, 2).
            if (originDistanceToCamera != 0f) {
                val cameraPos = camera?.worldPosition
                // Without a parent, the world origin is used as the reference point.
                val parentPos = parent?.worldPosition ?: Vector3()
                val distance = Vector3.subtract(cameraPos, parentPos).length()
                val scale = distance / originDistanceToCamera
                worldScale = Vector3(1.0f, 1.0f, 1.0f).scaled(scale)
            }
        }
    }

    /**
     * Has no effect before the renderable loads, and the constructor's sizeText is applied at load
     * time regardless.
     */
    fun setSizeText(size: String) {
        sizeTextView?.text = size
    }

    fun showFadeIn(listener: ((node: SizeLabelNode, success: Boolean) -> Unit)? = null) {
        rootView?.run {

            // isShowing flips at animation start, not at the end. So during this 400 ms fade,
            // hideFadeOut is rejected by isFadeAnimating, and a repeated show is rejected by
            // isShowing.
            if (!isShowing && !isFadeAnimating) {
                val animator = ObjectAnimator.ofFloat(this, View.ALPHA, 0f, 1f)
                AnimatorSet().run {
                    interpolator = AccelerateInterpolator(1.0f)
                    play(animator)
                    duration = 400L
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animator: Animator) {}

                        override fun onAnimationEnd(animator: Animator) {
                            // The callback's animator is the AnimatorSet itself, so this detaches
                            // the listener before reporting success.
                            animator?.removeListener(this)
                            isFadeAnimating = false
                            listener?.invoke(this@SizeLabelNode, true)
                        }

                        override fun onAnimationCancel(animator: Animator) {
                            animator?.removeListener(this)
                            isFadeAnimating = false
                            // Reports false to the caller when the fade is cancelled.
                            listener?.invoke(this@SizeLabelNode, false)
                        }

                        override fun onAnimationStart(animator: Animator) {
                            isFadeAnimating = true
                            isShowing = true
                        }
                    })
                    start()
                }
            }
        }
    }

    fun hideFadeOut(listener: ((node: SizeLabelNode, success: Boolean) -> Unit)? = null) {

        rootView?.run {

            // Runs only while shown and not animating; it uses a shorter 200 ms fade and clears
            // isShowing as the fade starts.
            if (!isFadeAnimating && isShowing) {

                val animator = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f)
                AnimatorSet().run {
                    interpolator = AccelerateInterpolator(1.0f)
                    play(animator)
                    duration = 200L
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animator: Animator) {}

                        override fun onAnimationEnd(animator: Animator) {
                            animator?.removeListener(this)
                            isFadeAnimating = false
                            listener?.invoke(this@SizeLabelNode, true)
                        }

                        override fun onAnimationCancel(animator: Animator) {
                            animator?.removeListener(this)
                            isFadeAnimating = false
                            listener?.invoke(this@SizeLabelNode, false)
                        }

                        override fun onAnimationStart(animator: Animator) {
                            isFadeAnimating = true
                            isShowing = false
                        }
                    })
                    start()
                }
            }
        }
    }
}
