/*
 * Moves a figure and a reticle through plane-detection callbacks, like the plain view behavior.
 * Every anchor-creating path first checks that the current frame's camera is TRACKING, because
 * ARCore cannot create anchors otherwise, so untracked frames skip placement silently. onPlaned
 * turns shadows off for a previewing figure and gives the figure an extra fixed turn about the y
 * axis. It notifies onPreviewPlaned only when the fragment's currentStatus changes to PLANED.
 * onFinished and onCanceled run the same steps: they show the figure, end its preview with a
 * callback that re-anchors it on the plane, turn shadows back on and end the reticle preview.
 */
package com.velmevia.sdk.arviewer.ar.behavior

import com.google.ar.core.Pose
import com.google.ar.core.TrackingState
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.Vector3
import com.velmevia.sdk.arviewer.ar.UBArFragment
import com.velmevia.sdk.arviewer.ar.node.Figure
import com.velmevia.sdk.arviewer.ar.node.reticle.Reticle
import com.velmevia.sdk.arviewer.ar.node.reticle.ViewRenderableVectorReticle

class ViewRenderableVectorBehavior(
    ubArFragment: UBArFragment,
    val figureStateListener: Figure.OnFigureStateListener?
) : Behavior(ubArFragment) {

    /**
     * Throws at construction if the fragment has no context.
     */
    private val context = ubArFragment.context!!
    private val transformationSystem = ubArFragment.transformationSystem

    /**
     * Captured at construction, so a null session here makes every `session!!` below throw.
     */
    private var session = ubArFragment.arSceneView.session

    private val reticle: Reticle = ViewRenderableVectorReticle(context)

    /**
     * Needs a current frame with a tracking camera. It registers the figure with the fragment,
     * makes the fragment its listener, attaches it to a new anchor and leaves it hidden until a
     * later onPlaned shows it.
     */
    private fun attachFigure(pose: Pose) =
        ubArFragment.arSceneView.arFrame?.let { frame ->
            frame.camera.takeIf { camera ->
                camera.trackingState == TrackingState.TRACKING
            }?.let {
                figure?.let {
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

    private fun placeFigure(pose: Pose) =
        ubArFragment.arSceneView.arFrame?.let { frame ->
            frame.camera.takeIf { camera ->
                camera.trackingState == TrackingState.TRACKING
            }?.let {
                figure?.let {
                    // A previewing figure is moved to a new anchor on each call, and any other
                    // figure goes through the first-time attach path.
                    if (it.isPreviewing) {
                        it.attachPlane(session!!.createAnchor(pose), ubArFragment.arSceneView.scene)
                    } else {
                        attachFigure(pose)
                    }
                }
            }
        }

    private fun placeReticle(pose: Pose) =
        ubArFragment.arSceneView.arFrame?.let { frame ->
            frame.camera.takeIf { camera ->
                camera.trackingState == TrackingState.TRACKING
            }?.let {
                reticle?.let {
                    // Once previewing, the reticle gets a new plane anchor every call, and before
                    // that it only enters preview.
                    if (it.isPreviewing) {
                        val anchor = session!!.createAnchor(pose)
                        it.setAttachPlane(anchor, ubArFragment.arSceneView.scene)
                    } else {
                        previewReticle(pose)
                    }
                }
            }
        }

    /**
     * If there is no frame or the camera is not tracking, the call does nothing and the figure
     * stays in preview.
     */
    override fun onFinished() {
        ubArFragment.arSceneView.arFrame?.let { frame ->
            frame.camera.takeIf { camera ->
                camera.trackingState == TrackingState.TRACKING
            }?.let {
                figure?.let {
                    it.isVisibility = true
                    it.finishedPreview(
                        context
                    ) {
                        // re-anchor the figure on the plane without the preview height offset
                        val anchorPose = it.anchor?.pose
                        // Removes the lift added in onPlaned: an anchor at y = 1.2 plus the offset
                        // gives a new anchor at y = 1.2. With no anchor, x and z fall back to 0
                        // and y to minus the offset.
                        val actionPose = com.google.ar.core.Pose.makeTranslation(
                            anchorPose?.tx() ?: 0f,
                            (anchorPose?.ty() ?: 0f) - Figure.PREVIEW_FIGURE_HEIGHT_OFFSET,
                            anchorPose?.tz() ?: 0f
                        ).compose(com.google.ar.core.Pose.makeRotation(anchorPose?.rotationQuaternion))
                        val anchor = session!!.createAnchor(actionPose)
                        it.attachPlane(anchor, ubArFragment.arSceneView.scene)
                        // Zeroes the action node's offset so the figure sits exactly on the new
                        // plane anchor.
                        it.actionNode?.localPosition = Vector3.zero()
                    }

                    // Turns shadows back on after onPlaned switched them off during preview.
                    it.modelRenderable?.isShadowCaster = true
                    it.modelRenderable?.isShadowReceiver = true

                    reticle?.onFinished()
                }
            }
        }
    }

    /**
     * Runs the same steps as onFinished, so cancelling also ends the preview with the figure
     * re-anchored on the plane.
     */
    override fun onCanceled() {
        ubArFragment.arSceneView.arFrame?.let { frame ->
            frame.camera.takeIf { camera ->
                camera.trackingState == TrackingState.TRACKING
            }?.let {
                figure?.let {
                    it.isVisibility = true
                    it.finishedPreview(
                        context
                    ) {
                        // re-anchor the figure on the plane without the preview height offset
                        val anchorPose = it.anchor?.pose
                        val actionPose = com.google.ar.core.Pose.makeTranslation(
                            anchorPose?.tx() ?: 0f,
                            (anchorPose?.ty() ?: 0f) - Figure.PREVIEW_FIGURE_HEIGHT_OFFSET,
                            anchorPose?.tz() ?: 0f
                        ).compose(com.google.ar.core.Pose.makeRotation(anchorPose?.rotationQuaternion))
                        val anchor = session!!.createAnchor(actionPose)
                        it.attachPlane(anchor, ubArFragment.arSceneView.scene)
                        it.actionNode?.localPosition = Vector3.zero()
                    }

                    it.modelRenderable?.isShadowCaster = true
                    it.modelRenderable?.isShadowReceiver = true

                    reticle?.onFinished()
                }
            }
        }
    }


    override fun onPlaned(pose: Pose) {
        figure?.let {
            it.planedFlag = true

            if (it.isPreviewing) {
                // Shadows stay off while the figure floats above the plane in preview.
                it.modelRenderable?.isShadowCaster = false
                it.modelRenderable?.isShadowReceiver = false
            }

            it.isVisibility = true

            // Changing the fragment-wide status here makes the listener fire only when the status
            // moves into PLANED, not on every planed frame.
            if (ubArFragment.currentStatus != STATUS.PLANED) {
                ubArFragment.currentStatus = STATUS.PLANED
                figureStateListener?.onPreviewPlaned(it)
            }

            reticle?.onPlaned()

            // Lifts the figure by PREVIEW_FIGURE_HEIGHT_OFFSET and adds a fixed rotation about the
            // y axis after the plane's own rotation, while the reticle pose keeps the plain hit
            // pose.
            val figurePose = com.google.ar.core.Pose.makeTranslation(
                pose.tx(),
                pose.ty() + Figure.PREVIEW_FIGURE_HEIGHT_OFFSET,
                pose.tz()
            ).compose(
                        com.google.ar.core.Pose
                                .makeRotation(pose.rotationQuaternion)
                                .compose(
                                    com.google.ar.core.Pose
                                            .makeRotation(0.0f, 1.0f, 0.0f, 0.4f)
                                )
            )

            val reticlePose = com.google.ar.core.Pose.makeTranslation(
                pose.tx(),
                pose.ty(),
                pose.tz()
            ).compose(
                        com.google.ar.core.Pose
                                .makeRotation(pose.rotationQuaternion)
            )

            // Placement happens only when a figure exists, because it sits inside `figure?.let`,
            // unlike onAmbiguous, which places the reticle regardless.
            placeFigure(figurePose)
            placeReticle(reticlePose)

        }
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

            // This return exits onNotPlaned, so the camera attachment happens only while the
            // reticle is not yet attached to the camera.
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
