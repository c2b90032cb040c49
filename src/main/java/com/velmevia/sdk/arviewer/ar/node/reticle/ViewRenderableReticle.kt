/*
 * Shows the reticle as a flat view renderable holding two Lottie animations, one for a found plane
 * and one for searching. The base-class callbacks switch between them. The view arrives through
 * the consumer given to RenderableLoader, and the Lottie fields stay null until it runs, so until
 * then the animation switches do nothing. The consumer ends by entering the searching state.
 */
package com.velmevia.sdk.arviewer.ar.node.reticle

import android.content.Context
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.collision.Box
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.DpToMetersViewSizer
import com.google.ar.sceneform.rendering.ViewRenderable
import com.velmevia.sdk.arviewer.R
import com.velmevia.sdk.arviewer.ar.RenderableLoader
import java.util.function.Consumer

/**
 * Node which have anchor
 *
 */
class ViewRenderableReticle(context: Context) : Reticle() {
    init {
        // DpToMetersViewSizer(3333) maps 3333 dp to one meter, so a 1000 dp wide view is about 0.3
        // m across.
        RenderableLoader.onLoaded(
            ViewRenderable.builder()
                .setView(context, R.layout.view_renderable_lottie)
                .setVerticalAlignment(ViewRenderable.VerticalAlignment.CENTER)
                .setHorizontalAlignment(ViewRenderable.HorizontalAlignment.CENTER)
                .setSizer(DpToMetersViewSizer(3333))
                .build(),
            Consumer { renderable ->
                viewRenderable = renderable.apply {
                    isShadowCaster = false
                    isShadowReceiver = false
                    renderPriority = 7
                }
                Node().apply {
                    this.renderable = viewRenderable
                    setParent(this@ViewRenderableReticle)
                    localPosition = Vector3.zero()
                    // Rotating -90° about X turns the view's +Z facing to +Y, so it lies flat and
                    // faces up.
                    localRotation = Quaternion.axisAngle(Vector3.right(), -90f)
                }
                with(viewRenderable.view) {
                    lottiePlaned = findViewById(R.id.lottie_guide_planed)
                    lottieNotPlaned = findViewById(R.id.lottie_guide_not_planed)
                }
                onNotPlaned()
            }
        )
    }

    val size: Vector3
        get() {
            // Read only after the renderable has loaded, since the lateinit throws otherwise. The
            // cast assumes a Box collision shape.
            return (viewRenderable.collisionShape as Box).size
        }

    private lateinit var viewRenderable: ViewRenderable

    private var lottiePlaned: LottieAnimationView? = null
    private var lottieNotPlaned: LottieAnimationView? = null

    enum class LottieTag(tag: String) {
        SEARCH("SEARCH"), FIND("FIND")
    }

    override fun onPlaned() {
        // Acts only when the planed view is invisible, so repeated calls while a plane stays found
        // do not restart its animation. onNotPlaned mirrors this.
        if (lottiePlaned?.visibility == View.INVISIBLE) {
            lottiePlaned?.visibility = View.VISIBLE
            lottieNotPlaned?.let {
                it.visibility = View.INVISIBLE
                it.cancelAnimation()
            }
            lottiePlaned?.playAnimation()
        }
    }

    override fun onNotPlaned() {
        if (lottieNotPlaned?.visibility == View.INVISIBLE) {
            lottieNotPlaned?.visibility = View.VISIBLE
            lottiePlaned?.let {
                it.visibility = View.INVISIBLE
                it.cancelAnimation()
            }
            lottieNotPlaned?.playAnimation()
        }
    }

    override fun onAmbiguous() {
        onNotPlaned()
    }

    override fun onFinished() {
        lottieNotPlaned?.cancelAnimation()
        lottiePlaned?.cancelAnimation()
        lottieNotPlaned?.visibility = View.INVISIBLE
        // Hiding both views lets a later onPlaned or onNotPlaned pass its invisibility check and
        // play again.
        lottiePlaned?.visibility = View.INVISIBLE

        setVisibility(false)
    }
}
