/*
 * Moves a figure and a reticle through plane-detection callbacks. onPlaned anchors the reticle at
 * the hit pose and the figure a fixed height above it. onAmbiguous and onNotPlaned hide the
 * figure, and onNotPlaned also attaches the reticle to the scene camera the first time. A figure
 * that is not previewing is first registered with the fragment and attached hidden, while a
 * previewing figure is re-anchored to the plane. onFinished shows the figure, ends both previews
 * and reports a single click to the figure's own listener.
 */
package com.velmevia.sdk.arviewer.ar.behavior

import com.google.ar.core.Pose
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.Vector3
import com.velmevia.sdk.arviewer.ar.UBArFragment
import com.velmevia.sdk.arviewer.ar.node.Figure
import com.velmevia.sdk.arviewer.ar.node.reticle.Reticle
import com.velmevia.sdk.arviewer.ar.node.reticle.ViewRenderableReticle

class ViewRenderableBehavior(
    ubArFragment: UBArFragment,
    val figureStateListener: Figure.OnFigureStateListener?
) : Behavior(ubArFragment) {

    /**
     * Throws at construction if the fragment has no context.
     */
    private val context = ubArFragment.context!!
    private val transformationSystem = ubArFragment.transformationSystem
    /**
     * Captured once at construction, so the later `session!!` calls throw if the view had no
     * session at that moment.
     */
    private val session = ubArFragment.arSceneView.session

    private val reticle: Reticle = ViewRenderableReticle(context)

    /**
     * Registers the figure with the fragment, makes the fragment its state listener and attaches
     * it to a new anchor, but only while the figure is not previewing.
     */
    private fun attachFigure(pose: Pose) {
        figure?.let {
            if (!it.isPreviewing) {
                val anchor = session!!.createAnchor(pose)
                ubArFragment.figures.add(it)
                it.figureStateListener = ubArFragment
                it.usedPreviewMode = true
                it.attachFigure(
                    context = context,
                    anchor = anchor,
                    transformationSystem = transformationSystem,
                    scene = ubArFragment.arSceneView.scene
                )
                // Hides the figure after it is attached, which overrides the `isVisibility = true`
                // set earlier in the same onPlaned call.
                it.isVisibility = false
            }
        }
    }

    private fun previewReticle(pose: Pose) {
        reticle?.let {
            // The isPreviewing flag makes this setup run once until the flag is cleared.
            if (!it.isPreviewing) {
                it.isPreviewing = true
                it.isVisibility = true
                it.onNotPlaned()
            }
        }
    }

    private fun placeFigure(pose: Pose) {
        figure?.let {
            if (it.isPreviewing) {
                val anchor = session!!.createAnchor(pose)
                it.attachPlane(anchor, ubArFragment.arSceneView.scene)
            } else {
                attachFigure(pose)
            }
        }
    }

    private fun placeReticle(pose: Pose) {
        reticle?.let {
            if (it.isPreviewing) {
                val anchor = session!!.createAnchor(pose)
                it.setAttachPlane(anchor, ubArFragment.arSceneView.scene)
            } else {
                previewReticle(pose)
            }
        }
    }

    override fun onFinished() {
        figure?.let {
            it.isVisibility = true
            it.finishedPreview(context)

            reticle?.onFinished()

            it.figureStateListener?.onSingleClick(it)
        }
    }

    /**
     * The figure pose keeps the plane's rotation and lifts y by PREVIEW_FIGURE_HEIGHT_OFFSET, so a
     * hit at y = 1.2 puts the figure at 1.2 plus that offset while the reticle stays at 1.2.
     */
    override fun onPlaned(pose: Pose) {
        // update reticle and figure
        val figurePose = com.google.ar.core.Pose.makeTranslation(
            pose.tx(),
            pose.ty() + Figure.PREVIEW_FIGURE_HEIGHT_OFFSET,
            pose.tz()
        ).compose(com.google.ar.core.Pose.makeRotation(pose.rotationQuaternion))

        val reticlePose = com.google.ar.core.Pose.makeTranslation(
            pose.tx(),
            pose.ty(),
            pose.tz()
        ).compose(com.google.ar.core.Pose.makeRotation(pose.rotationQuaternion))

        figure?.let {
            it.planedFlag = true
            // Fires on every onPlaned call while a figure exists.
            figureStateListener?.onPreviewPlaned(it)
            it.isVisibility = true

            reticle?.onPlaned()
        }

        // The figure is placed before the reticle, and both create a fresh anchor on every planed
        // frame once previewing.
        placeFigure(figurePose)
        placeReticle(reticlePose)
    }

    override fun onAmbiguous(pose: Pose) {
        figure?.let {
            if (it.isVisibility) {
                it.isVisibility = false
            }
        }

        val reticlePose = com.google.ar.core.Pose.makeTranslation(
            pose.tx(),
            pose.ty(),
            pose.tz()
        ).compose(com.google.ar.core.Pose.makeRotation(pose.rotationQuaternion))

        reticle?.onAmbiguous()

        placeReticle(reticlePose)
    }

    override fun onNotPlaned(pose: Pose) {
        figure?.let {
            if (it.isVisibility) {
                it.isVisibility = false
            }
        }

        reticle?.let {

            previewReticle(pose)

            // This return exits onNotPlaned itself, so the camera attachment below happens only
            // while the reticle is not yet attached to the camera.
            if (it.isAttachedCamera) return
            it.onNotPlaned()
            // Hangs the reticle off the scene camera, rotated -90 degrees about the x axis.
            it.setAttachCamera(
                ubArFragment.arSceneView.scene.camera,
                Quaternion.axisAngle(Vector3.right(), -90f)
            )
        }
    }

}
