/*
 * Shows a thin line beside one dimension (height, width or depth) of a shape in a Sceneform scene.
 * The constructor picks a view density and line thickness from `size` and `parentSize`, then loads
 * a `ViewRenderable` through `RenderableLoader` and sets name, scale and position in the load
 * callback. AR mode uses the white layout and stays visible. Non-AR mode uses the black layout
 * sized in pixels and starts hidden. Each frame `onUpdated` turns the line by `labelType`, and
 * once the view is laid out it rescales the line by its collision box height. `hide`,
 * `hideFadeOut` and `showFadeIn` switch the inherited `isShowing` flag and the root view's alpha,
 * and `isFadeAnimating` stops a fade from overlapping another.
 */
package com.velmevia.sdk.arviewer.ar.node.extension

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import com.google.ar.sceneform.Camera
import com.google.ar.sceneform.FrameTime
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.collision.Box
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.DpToMetersViewSizer
import com.google.ar.sceneform.rendering.ViewRenderable
import com.velmevia.sdk.arviewer.R
import com.velmevia.sdk.arviewer.ar.RenderableLoader
import com.velmevia.sdk.arviewer.ar.node.base.UBBaseNode
import com.velmevia.sdk.arviewer.common.UBEnums
import com.velmevia.sdk.arviewer.util.Utils

class UBSizeLineNode(
    val context: Context,
    val camera: Camera? = null,
    val size: Float,
    val position: Vector3,
    val labelType: UBEnums.FigureSizeLabelType,
    val isARMode: Boolean = true,
    val parentSize: Vector3
) :
    UBBaseNode(camera) {

    /**
     * Assigned only inside the asynchronous load callback, so `onUpdated` checks `isInitialized`
     * before reading it.
     */
    private lateinit var sizeLineRenderable: ViewRenderable
    /**
     * Stays null until the renderable has loaded, and both fade methods return at once while it is
     * null.
     */
    private var rootView: View? = null

    /**
     * True from a fade's start until its end or cancel, which makes any second fade request return
     * without effect.
     */
    var isFadeAnimating = false

    private val baseLength: Int = 200

    /**
     * A negative value means the box height has not been measured yet, which lets the scale
     * correction in `onUpdated` run only once.
     */
    private var cachedBoxHeight = -1f

    private val scale: Float = 1f

    init {

        var lheight = 100
        var lwidth = 100
        var widthMultiplier = 1f

        // Turns size into an integer on a ×10000 scale, e.g. 0.035 becomes 350, and the thresholds
        // below test this value.
        var sizeInResult = (size * 10000).toInt()

        // The first threshold that matches sets the dp-per-meter value for the AR sizer, and a
        // larger size gets a smaller value. For example, 350 is above 300, so lheight becomes 66.
        when {
            (sizeInResult > 500) -> {
                lheight = 40
            }
            (sizeInResult > 400) -> {
                lheight = 50
            }
            (sizeInResult > 300) -> {
                lheight = 66
            }
            (sizeInResult > 200) -> {
                lheight = 100
            }
            (sizeInResult > 100) -> {
                lheight = 200
            }
            else -> {
                // Values of 100 or less fall through to here, where AR mode picks 400 above 50 and
                // 600 otherwise.
                if (isARMode) {
                    when {
                        (sizeInResult > 50) -> {
                            lheight = 400
                        }
                        else -> {
                            lheight = 600
                        }
                    }
                } else {
                    lheight = baseLength

                    // Clamped to at least 10 so the division below cannot divide by zero.
                    sizeInResult = if (sizeInResult < 10) {
                        10
                    } else {
                        sizeInResult
                    }
                    // This reduces to 100 / sizeInResult. For example, 50 gives 2, so lwidth
                    // becomes 200 and widthMultiplier 2. Sizes above 100 skip this branch and keep
                    // lwidth 100 and multiplier 1.
                    val scalePercent = 100f / ((sizeInResult / 100f) * 100f)

                    lwidth = (scalePercent * 100f).toInt()
                    widthMultiplier = (lwidth / 100f)
                }
            }
        }

        // Line thickness in dp, chosen from the parent's average dimension
        val lineWidth: Int =
            listOf<Float>(parentSize.x, parentSize.y, parentSize.z).average().let {
                (it.toFloat() * 10000).toInt()
            }.let {
                // For example, a parentSize of (0.03, 0.02, 0.04) averages 0.03, which becomes 300
                // and so a 10 dp line. This thickness is only read in the non-AR branch.
                when {
                    (it > 400) -> {
                        15
                    }
                    (it > 200) -> {
                        10
                    }
                    (it > 50) -> {
                        7
                    }
                    (it > 20) -> {
                        3
                    }
                    else -> {
                        1
                    }
                }
            }

        if (isARMode) {
            ViewRenderable.builder().setView(context, R.layout.material_size_line_white)
                .setHorizontalAlignment(ViewRenderable.HorizontalAlignment.CENTER)
                .setVerticalAlignment(ViewRenderable.VerticalAlignment.CENTER)
                .setSizer(DpToMetersViewSizer(lheight))
                .build().let {
                    // The callback runs after the renderable is built, so until then the node has
                    // no renderable, name or position.
                    RenderableLoader.load(it) { result ->

                        sizeLineRenderable = result
                        sizeLineRenderable.setShadowCaster(false)
                        sizeLineRenderable.setShadowReceiver(false)
                        sizeLineRenderable.renderPriority = 6

                        rootView = result.view

                        name = labelType.value + ":SizeLine"

                        renderable = sizeLineRenderable

                        // With scale 1, x becomes 0.01 and y becomes size + 0.00008. For example,
                        // size 0.035 gives y 0.03508, and z is flattened to 0.
                        this.localScale = Vector3(
                            1 / (scale * 1f),
                            ((size + 0.00008f) * 100f) / (scale * 1f),
                            0f
                        ).scaled(
                            0.01f
                        )

                        this.localPosition = position
                    }
                }
        } else {
            // The view gets explicit pixel dimensions from its dp values. For example,
            // sizeInResult 50 (multiplier 2) with lineWidth 7 gives 14 dp wide and 100 dp tall.
            val frame = LayoutInflater.from(context).inflate(R.layout.material_size_line_black, null, false).also {

                it.layoutParams =
                    FrameLayout.LayoutParams(
                        Utils.dpToPixels(
                            context = context,
                            dp = (lineWidth * widthMultiplier).toInt()
                        ),
                        Utils.dpToPixels(
                            context = context,
                            dp = (widthMultiplier * (size * 10000)).toInt(),
                        )
                    )
            }

            ViewRenderable.builder().setView(context, frame)
                .setHorizontalAlignment(ViewRenderable.HorizontalAlignment.CENTER)
                .setVerticalAlignment(ViewRenderable.VerticalAlignment.CENTER)
                .setSizer(DpToMetersViewSizer(lwidth))
                .build().let {
                    RenderableLoader.load(it) { result ->

                        sizeLineRenderable = result
                        sizeLineRenderable.setShadowCaster(false)
                        sizeLineRenderable.setShadowReceiver(false)
                        sizeLineRenderable.renderPriority = 6

                        rootView = result.view

                        name = labelType.value + ":SizeLine"

                        renderable = sizeLineRenderable

                        // Non-AR lines start with a uniform 0.01 scale on x and y, and the real
                        // length comes from the inflated view's pixel size.
                        this.localScale = Vector3(
                            1 / (scale * 1f),
                            1 / (scale * 1f),
                            0f
                        ).scaled(
                            0.01f
                        )

                        this.localPosition = position

                        // Non-AR lines start invisible with isShowing false, so `onUpdated` skips
                        // them until `showFadeIn` is called.
                        hide()
                    }
                }
        }
    }


    override fun onActivated(node: Node) {}

    override fun onDeactivated(node: Node) {}

    /**
     * Hides at once with no animation and does not stop a fade that is already running.
     */
    fun hide() {
        rootView?.alpha = 0f

        isShowing = false
    }

    /**
     * Fades alpha from 1 to 0 over 200 ms. When a guard returns early the callback is never
     * invoked; otherwise it gets true on end and false on cancel.
     */
    fun hideFadeOut(onFinishSelector: ((Boolean) -> Unit)? = null) {
        if (rootView == null || isFadeAnimating || !isShowing)
            return

        val fadeAnim = ObjectAnimator.ofFloat(rootView, View.ALPHA, 1f, 0f)

        AnimatorSet().also {

            it.interpolator = AccelerateInterpolator(1f)

            it.play(fadeAnim)

            it.duration = 200

            it.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(anim: Animator) {
                    // isShowing is cleared when the fade starts, not when it ends, so callers see
                    // the target state at once.
                    isFadeAnimating = true

                    isShowing = false
                }

                override fun onAnimationCancel(anim: Animator) {
                    anim?.removeListener(this)

                    onFinishSelector?.invoke(false)

                    isFadeAnimating = false
                }

                override fun onAnimationEnd(anim: Animator) {
                    anim?.removeListener(this)

                    onFinishSelector?.invoke(true)

                    isFadeAnimating = false
                }

                override fun onAnimationRepeat(anim: Animator) {

                }
            })

            it.start()
        }
    }

    /**
     * Mirrors `hideFadeOut` but runs from 0 to 1 over 400 ms, and it returns early if the line is
     * already showing.
     */
    fun showFadeIn(onFinishSelector: ((Boolean) -> Unit)? = null) {
        if (rootView == null || isFadeAnimating || isShowing)
            return

        val fadeAnim = ObjectAnimator.ofFloat(rootView, View.ALPHA, 0f, 1f)

        AnimatorSet().also {

            it.interpolator = AccelerateInterpolator(1f)

            it.play(fadeAnim)

            it.duration = 400

            it.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(anim: Animator) {
                    isFadeAnimating = true

                    isShowing = true
                }

                override fun onAnimationCancel(anim: Animator) {
                    anim?.removeListener(this)
                    onFinishSelector?.invoke(false)

                    isFadeAnimating = false
                }

                override fun onAnimationEnd(anim: Animator) {
                    anim?.removeListener(this)
                    onFinishSelector?.invoke(true)

                    isFadeAnimating = false
                }

                override fun onAnimationRepeat(anim: Animator) {

                }
            })

            it.start()
        }
    }

    /**
     * Runs every frame: it sets the rotation by label type, then applies the one-time scale
     * correction.
     */
    override fun onUpdated(node: Node, frameTime: FrameTime) {

        if (!isActive || !isEnabled) return

        // Hidden non-AR lines skip the per-frame work entirely.
        if (!isARMode && !isShowing) return

        // A line built without a camera faces the camera of the scene it is in.
        val cameraPosition: Vector3? = (camera ?: scene?.camera)?.worldPosition

        val transformationPosition = worldPosition

        // Vector from this node to the camera, used to turn the line toward the viewer.
        val towards = Vector3.subtract(cameraPosition, transformationPosition)

        when (labelType) {
            // Zeroing y keeps the line upright and turns it only about the vertical axis. The
            // direction is converted into the parent's space because localRotation is relative to
            // the parent, so a parent must be attached here.
            UBEnums.FigureSizeLabelType.HEIGHT -> {
                localRotation = Quaternion.lookRotation(
                    towards.let {
                        parent!!.worldToLocalDirection(
                            Vector3(
                                it.x,
                                0f,
                                it.z
                            )
                        )
                    },
                    Vector3.up()
                )

            }
            // AR mode projects the camera direction onto the YZ plane and measures its angle from
            // the Z axis in degrees. For example, (0, 1, 1) gives 45, so the Euler angles are (45,
            // 0, -90). The angle has no sign.
            UBEnums.FigureSizeLabelType.WIDTH -> {
                if (isARMode) {
                    towards.let {
                        Vector3(
                            0f,
                            it.y,
                            it.z
                        )
                    }.let {
                        Vector3.angleBetweenVectors(
                            Vector3(
                                0f,
                                0f,
                                it.z
                            ),
                          it
                        ).let {
                            Vector3(
                                it,
                                0f,
                                -90f
                            )
                        }.let { Quaternion.eulerAngles(it) }.also {

                            localRotation = it
                        }
                    }
                } else {
                    // Outside AR the rotation is fixed, so the camera position is not used.
                    localRotation = Quaternion.eulerAngles(
                        Vector3(
                            90f,
                            0f,
                            -90f
                        )
                    )
                }
            }
            // Same tilt as for width, but the yaw and roll of 90 and 90 place the line along the
            // other horizontal axis.
            UBEnums.FigureSizeLabelType.DEPTH -> {
                if (isARMode) {
                    towards.let {
                        Vector3(
                            0f,
                            it.y,
                            it.z
                        )
                    }.let {
                        Vector3.angleBetweenVectors(
                            Vector3(
                                0f,
                                0f,
                                it.z
                            ),
                            it
                        ).let {
                            Vector3(
                                it,
                                90f,
                                90f
                            )
                        }.let { Quaternion.eulerAngles(it) }.also {

                            localRotation = it
                        }
                    }
                } else {
                    localRotation = Quaternion.eulerAngles(
                        Vector3(
                            90f,
                            90f,
                            -90f
                        )
                    )
                }
            }
            else -> {}
        }

        // Waits until the renderable exists, its view has a height and the box's y size is not 1.
        // It then divides the scale by that height so that the line's world length follows size.
        // AR example: size 0.035 and box height 0.5 give x 0.02 and y about 0.07016. Non-AR
        // example: size 0.005 and box height 0.5 give 0.01 on both axes.
        if (cachedBoxHeight < 0 && ::sizeLineRenderable.isInitialized) {
            if (sizeLineRenderable.view.height > 0) {
                if ((collisionShape as Box).size.y != 1f) {
                    cachedBoxHeight = (collisionShape as Box).size.y
                    localScale = when (isARMode) {
                        true -> Vector3(
                            1 / (scale * cachedBoxHeight),
                            ((size + 0.00008f) * 100f) / (scale * cachedBoxHeight),
                            0f
                        ).scaled(
                            0.01f
                        )
                        false -> Vector3(
                            ((size * 100f) / cachedBoxHeight),
                            ((size * 100f) / cachedBoxHeight),
                            0f
                        ).scaled(0.01f)
                    }
                }
            }
        }
    }
}
