/*
 * Places a figure in the AR scene through a preview. While no plane is hit, the figure is
 * registered with the fragment and attached to the camera. Once a plane is hit, it is shown and
 * anchored above the hit point. The figure comes from the base Behavior, and without one each
 * callback does nothing.
 */
package com.velmevia.sdk.arviewer.ar.behavior

import android.content.Context
import com.google.ar.core.Pose
import com.google.ar.core.Session
import com.google.ar.sceneform.ux.TransformationSystem
import com.velmevia.sdk.arviewer.ar.UBArFragment
import com.velmevia.sdk.arviewer.ar.node.Figure

class OriginalBehavior(ubArFragment: UBArFragment, val figureStateListener: Figure.OnFigureStateListener?) : Behavior(ubArFragment) {
    private var context: Context = ubArFragment.context!!
    private var transformationSystem: TransformationSystem = ubArFragment.transformationSystem
    private var session: Session? = ubArFragment.arSceneView.session

    // Behavior Methods
    override fun onAmbiguous(pose: Pose) {}

    override fun onNotPlaned(pose: Pose) {
        val figure = figure ?: return
        placeFigure(pose)

        // The figure is attached to the camera only once; later unplaned hits only re-run the
        // registration check.
        if(figure.isAttachedCamera) { return }
        figure.attachCamera(ubArFragment.arSceneView.scene.camera)
    }

    override fun onPlaned(pose: Pose) {
        // The anchor is raised by PREVIEW_FIGURE_HEIGHT_OFFSET along y and keeps the hit rotation.
        val translationPose = Pose.makeTranslation(pose.tx(), pose.ty() + Figure.PREVIEW_FIGURE_HEIGHT_OFFSET, pose.tz())
        val anchorPose = translationPose.compose(Pose.makeRotation(pose.rotationQuaternion))

        figure?.also {
            it.planedFlag = true
            this.figureStateListener?.onPreviewPlaned(it)
            it.setVisibility(true)
        }
        placePreview(anchorPose)
    }

    override fun onFinished() {
        figure?.also {
            it.setVisibility(true)
            it.finishedPreview(context)
            // This calls the figure's own listener, which placeFigure sets to the fragment, not
            // the listener passed to the constructor.
            it.figureStateListener?.onSingleClick(it)
        }
    }

    private fun placeFigure(pose: Pose) {
        val figure = figure
        // Only a non-null figure that is not previewing is registered, given the fragment as its
        // listener, and attached at a new anchor.
        if(figure?.isPreviewing == false) {
            val anchor = session!!.createAnchor(pose)
            ubArFragment.figures.add(figure)
            figure.figureStateListener = ubArFragment
            figure.usedPreviewMode = true
            figure.attachFigure(context, anchor, transformationSystem, ubArFragment.arSceneView.scene)
            // Registered figures start hidden, until a plane or the drop shows them.
            figure.setVisibility(false)
        }
    }

    private fun placePreview(pose: Pose) {
        val figure = figure ?: return
        placeFigure(pose)

        if(figure.isPreviewing) {
            val anchor = session!!.createAnchor(pose)
            figure.attachPlane(anchor, ubArFragment.arSceneView.scene)
        }
    }
}
