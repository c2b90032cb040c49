/*
 * Draws the reticle with animated vector drawables in a flat view renderable. An intro plays once,
 * then a searching animation, then a planed animation when a plane is found, and on finish a clear
 * animation that hides the node. The four drawables load eagerly in init. The renderable and its
 * ImageView arrive later through the consumer, so image swaps do nothing before then.
 * isIntroAnimated and isOnPlanedAnimated carry this sequence between calls and into the drawable
 * callbacks.
 */
package com.velmevia.sdk.arviewer.ar.node.reticle

import android.content.Context
import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.collision.Box
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.DpToMetersViewSizer
import com.google.ar.sceneform.rendering.ViewRenderable
import com.velmevia.sdk.arviewer.R
import com.velmevia.sdk.arviewer.ar.RenderableLoader
import java.util.function.Consumer
import androidx.core.content.ContextCompat

class ViewRenderableVectorReticle(context: Context) : Reticle() {
    val context: Context = context

    var introVector: AnimatedVectorDrawable
    var notPlanedVector: AnimatedVectorDrawable
    var planedVetor: AnimatedVectorDrawable
    var clearVector: AnimatedVectorDrawable

    init {
        introVector = ContextCompat.getDrawable(context, R.drawable.animated_vector_intro_reticle) as AnimatedVectorDrawable
        notPlanedVector = ContextCompat.getDrawable(context, R.drawable.animated_vector_not_planed_reticle) as AnimatedVectorDrawable
        planedVetor = ContextCompat.getDrawable(context, R.drawable.animated_vector_plane_reticle) as AnimatedVectorDrawable
        clearVector = ContextCompat.getDrawable(context, R.drawable.animated_vector_clear_reticle) as AnimatedVectorDrawable

        // 600 dp per meter renders a view of the same dp size about 5.5 times larger than the
        // Lottie reticle's 3333.
        RenderableLoader.onLoaded(
            ViewRenderable.builder()
                .setView(context, R.layout.view_renderable_vector)
                .setVerticalAlignment(ViewRenderable.VerticalAlignment.CENTER)
                .setHorizontalAlignment(ViewRenderable.HorizontalAlignment.CENTER)
                .setSizer(DpToMetersViewSizer(600))
                .build(),
            Consumer { renderable ->
                viewRenderable = renderable.apply {
                    isShadowCaster = false
                    isShadowReceiver = false
                    renderPriority = 7
                }
                Node().apply {
                    this.renderable = viewRenderable
                    setParent(this@ViewRenderableVectorReticle)
                    localPosition = Vector3.zero()
                    localRotation = Quaternion.axisAngle(Vector3.right(), -90f)
                }
                with(viewRenderable?.view) {
                    imageView = this?.findViewById(R.id.iv_reticle)
                }
                onNotPlaned()
            }
        )
    }

    val size: Vector3
        get() {
            // Falls back to a unit vector before the renderable has loaded.
            return if (viewRenderable != null) (viewRenderable?.collisionShape as Box).size else Vector3.one()
        }

    private var viewRenderable: ViewRenderable? = null
    private var imageView: ImageView? = null
    private var isOnPlanedAnimated = false
    private var isIntroAnimated = false

    override fun onPlaned() {
        // Invalidating redraws the view so the renderable picks up the new frame.
        viewRenderable?.view?.invalidate()

        // isOnPlanedAnimated lets the planed animation start once per found plane. onNotPlaned and
        // the start of the clear animation reset it.
        if (!planedVetor.isRunning && !isOnPlanedAnimated) {
            isOnPlanedAnimated = true
            notPlanedVector.stop()

            imageView?.setImageDrawable(planedVetor)
            planedVetor.start()
        }
    }

    override fun onNotPlaned() {
        viewRenderable?.view?.invalidate()

        // Cleared before any early return, so the next onPlaned can play again.
        isOnPlanedAnimated = false
        // Until the intro has ended once, this branch plays the intro, and the intro's end
        // callback then starts the searching animation.
        if (isIntroAnimated) {
            if (notPlanedVector.isRunning) return
            planedVetor.stop()
            imageView?.setImageDrawable(notPlanedVector)
            notPlanedVector.start()
        } else {
            if (introVector.isRunning) return
            imageView?.setImageDrawable(introVector)
            introVector.registerAnimationCallback(object : Animatable2.AnimationCallback() {
                override fun onAnimationStart(drawable: Drawable?) {
                    super.onAnimationStart(drawable)
                }

                override fun onAnimationEnd(drawable: Drawable?) {
                    super.onAnimationEnd(drawable)

                    // Set before the check, so later onNotPlaned calls go straight to the
                    // searching branch.
                    isIntroAnimated = true
                    // A plane found during the intro keeps its planed reticle.
                    if (isOnPlanedAnimated) return

                    notPlanedVector.also {
                        imageView?.setImageDrawable(it)
                        it.start()
                    }
                }
            })
            introVector.start()
        }
    }

    override fun onAmbiguous() {
        onNotPlaned()
    }

    override fun onFinished() {
        viewRenderable?.view?.invalidate()
        imageView?.setImageDrawable(clearVector)
        clearVector.registerAnimationCallback(object : Animatable2.AnimationCallback() {
            override fun onAnimationStart(drawable: Drawable?) {
                super.onAnimationStart(drawable)
                // Resetting both flags makes the next onNotPlaned replay the intro.
                isOnPlanedAnimated = false
                isIntroAnimated = false
            }

            override fun onAnimationEnd(drawable: Drawable?) {
                super.onAnimationEnd(drawable)

                // The node is hidden and isPreviewing cleared only when the clear animation ends,
                // not when onFinished returns.
                setVisibility(false)
                isPreviewing = false
            }
        })
        clearVector.start()
    }
}
