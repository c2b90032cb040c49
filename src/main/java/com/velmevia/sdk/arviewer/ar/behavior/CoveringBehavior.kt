/*
 * Drives placement of a covering figure from plane-hit callbacks. onReady takes the next figure
 * off the fragment's queue. onPlaned, onNotPlaned and onAmbiguous then move a reticle and the
 * figure between a camera-attached preview and fresh plane anchors. onFinished advances the
 * stages: the first call makes the figure visible and, in coveringMode 1, creates a surveying node
 * under it. Later calls record survey points, and once surveying is finished they build the
 * covering renderable from those points, converted to figure-local space. State is shared through
 * the inherited figure, the reticle, surveyingNode and lastHitPlane, and every callback does
 * nothing until onReady has set a CoveringFigure.
 */
package com.velmevia.sdk.arviewer.ar.behavior

import android.content.Context
import android.os.Build
import android.util.Log
import com.google.ar.core.Anchor
import com.google.ar.core.Plane
import com.google.ar.core.Pose
import com.google.ar.core.Session
import com.google.ar.core.TrackingState
import com.google.ar.sceneform.collision.Box
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.ux.TransformationSystem
import com.velmevia.sdk.arviewer.ar.UBArFragment
import com.velmevia.sdk.arviewer.ar.node.Figure
import com.velmevia.sdk.arviewer.ar.node.extension.CoveringFigure
import com.velmevia.sdk.arviewer.ar.node.extension.UBSurveyingNode
import com.velmevia.sdk.arviewer.ar.node.reticle.Reticle
import com.velmevia.sdk.arviewer.ar.node.reticle.ViewRenderableVectorReticle

/**
 * Behavior that turns hit-test outcomes into anchors for a covering figure, its reticle and, in
 * coveringMode 1, a surveying node.
 */
class CoveringBehavior(
    ubArFragment: UBArFragment,
    val figureStateListener: Figure.OnFigureStateListener?
) : Behavior(ubArFragment) {
    /**
     * Assigned once in init and never cleared here; the null checks below exist because the
     * property is declared nullable.
     */
    private var reticle: Reticle?
    private var context: Context = ubArFragment.context!!
    private var transformationSystem: TransformationSystem = ubArFragment.transformationSystem
    /**
     * Captured once at construction; if the fragment had no session yet, every later session!!
     * call throws.
     */
    private var session: Session? = ubArFragment.arSceneView.session

    /**
     * Each distinct plane ever passed to setLastHitPlane, in first-seen order; nothing here
     * removes entries.
     */
    val planeList = ArrayList<Plane>()
    /**
     * Most recent hit plane; isUpdatedPlaneRenderable compares against it and
     * updatePlaneRenderable rebuilds from it.
     */
    private var lastHitPlane: Plane? = null
    fun getLastHitPlane(): Plane? {
        return lastHitPlane
    }

    // Mode 1 places a surveying node on the figure
    var coveringMode = 0
    /**
     * Created by onFinished when the figure is not yet in SURVEYING_ANCHOR status and coveringMode
     * is 1; it stays null in any other mode.
     */
    private var surveyingNode: UBSurveyingNode? = null

    init {
        reticle = ViewRenderableVectorReticle(context)
    }


    /**
     * Registers the figure with the fragment and attaches it at a new anchor, but leaves it
     * hidden; the next onPlaned sets it visible again before re-anchoring.
     */
    private fun placeFigure(pose: Pose) {
        val arSceneView = ubArFragment.arSceneView
        // If there is no frame or ARCore is not tracking yet, just return.
        val frame = arSceneView.arFrame ?: return
        if (frame.camera.trackingState != TrackingState.TRACKING) {
            return
        }

        figure?.let {
            val anchor = session!!.createAnchor(pose)
            ubArFragment.figures.add(it)
            // The fragment becomes the figure's listener, not the figureStateListener passed to
            // this behavior.
            it.figureStateListener = ubArFragment

            it.attachFigure(context, anchor, transformationSystem, arSceneView.scene)
            it.isVisibility = false
        }
    }

    /**
     * One-shot switch into preview: once isPreviewing is true, repeated calls return early, so the
     * reticle's state is not reset every frame.
     */
    private fun previewReticle(pose: Pose) {
        // Local copy so the null check smart-casts the mutable property.
        var reticle = reticle
        if (reticle == null || reticle.isPreviewing) {
            return
        }
        reticle.isPreviewing = true
        reticle.isVisibility = true
        reticle.onNotPlaned()
    }

    /**
     * The first tracked call places the figure; once the figure reports it is previewing, every
     * later call moves it onto a new anchor at the pose.
     */
    private fun attachFigureOrPlane(pose: Pose) {
        val arSceneView = ubArFragment.arSceneView
        val frame = arSceneView.arFrame ?: return
        if (frame.camera.trackingState != TrackingState.TRACKING) {
            return
        }
        figure?.let {
            if (it.isPreviewing) {
                // A new anchor is created on every call; earlier anchors are not detached here.
                val anchor = session!!.createAnchor(pose)
                it.attachPlane(anchor, arSceneView.scene)
            } else {
                placeFigure(pose)
            }
        }
    }

    /**
     * Same two-step pattern for the reticle: the first call only starts the preview, and later
     * calls anchor it to the plane at the pose.
     */
    private fun attachReticleOrPlane(pose: Pose) {
        val arSceneView = ubArFragment.arSceneView
        val frame = arSceneView.arFrame ?: return
        if (frame.camera.trackingState != TrackingState.TRACKING) {
            return
        }
        reticle?.let {
            if (it.isPreviewing) {
                val anchor = session!!.createAnchor(pose)
                it.setAttachPlane(anchor, arSceneView.scene)
            } else {
                previewReticle(pose)
            }
        }
    }

    /**
     * Called on a confident plane hit; in the surveying stage it moves the surveying node,
     * otherwise it shows and anchors the figure and the reticle.
     */
    override fun onPlaned(pose: Pose) {
        figure?.let {
            if (it is CoveringFigure) {
                // The listener fires once per change into PLANED, not on every planed frame.
                if(ubArFragment.currentStatus != STATUS.PLANED) {
                    ubArFragment.currentStatus = STATUS.PLANED
                    figureStateListener?.onPreviewPlaned(it)
                }
                if (it.coveringStatus == CoveringFigure.COVERING_STATUS.SURVEYING_ANCHOR) {
                    // Outside mode 1 the surveying stage ignores plane hits.
                    if (coveringMode == 1) {
                        surveyingNode?.let {
                            it.onPlaned()
                            val rotation = pose.rotationQuaternion
                            // Rebuilds the pose from its translation and rotation components
                            // before anchoring.
                            val surveyPose = Pose.makeTranslation(
                                pose.tx(),
                                pose.ty(),
                                pose.tz()
                            ).compose(
                                Pose.makeRotation(
                                    rotation
                                )
                            )
                            var anchor: Anchor = session!!.createAnchor(surveyPose)
                            it.setAttachPlane(anchor, ubArFragment.arSceneView.scene)
                        }
                    }
                } else {
                    // The flag and the visibility are set before attachFigureOrPlane, so on the
                    // first placement placeFigure hides the figure again.
                    it.planedFlag = true
                    it.isVisibility = true
                    reticle?.onPlaned()
                    val rotation = pose.rotationQuaternion
                    val futurePose = Pose.makeTranslation(
                        pose.tx(),
                        pose.ty(),
                        pose.tz()
                    ).compose(
                        Pose.makeRotation(
                            rotation
                        )
                    )
                    // Figure first, then reticle; both are anchored at the same pose in the same
                    // frame.
                    attachFigureOrPlane(futurePose)
                    attachReticleOrPlane(futurePose)
                }
            }
        }
    }

    /**
     * Called when the hit misses a plane: the surveying node or the reticle is parented to the
     * camera so it follows the view.
     */
    override fun onNotPlaned(pose: Pose) {
        figure?.let {
            if (it is CoveringFigure) {
                if (it.coveringStatus == CoveringFigure.COVERING_STATUS.SURVEYING_ANCHOR) {
                    surveyingNode?.let {
                        // Re-parents only on the first miss; once the node is on the camera, later
                        // misses leave it alone.
                        if (!it.isAttachedCamera) {
                            it.onNotPlaned()
                            val camera = ubArFragment.arSceneView.scene.camera
                            // A -90 degree turn about the x axis tilts the node a quarter turn
                            // relative to the camera.
                            val rotation = Quaternion.axisAngle(Vector3.right(), -90f)
                            it.setAttachCamera(camera, rotation)
                        }
                    }
                } else {
                    // The figure is hidden while no plane is under the reticle.
                    if (it.isVisibility) {
                        it.isVisibility = false
                    }
                    if (reticle != null) {
                        previewReticle(pose)
                        // previewReticle runs first so a reticle that never saw a plane still
                        // enters preview; this return exits onNotPlaned entirely, since let is
                        // inline.
                        if (reticle!!.isAttachedCamera) {
                            return
                        }
                        reticle!!.onNotPlaned()
                        val camera = ubArFragment.arSceneView.scene.camera
                        val rotation = Quaternion.axisAngle(Vector3.right(), -90f)
                        reticle!!.setAttachCamera(camera, rotation)
                    }
                }
            }
        }
    }

    /**
     * Works only in coveringMode 1 with an existing surveying node, and does not check the
     * covering status.
     */
    override fun onCanceled() {
        figure?.let { figure ->
            if (figure is CoveringFigure && coveringMode == 1) {
                surveyingNode?.let {
                    it.setSurveyCancel()
                    figure.rootPlaneNode?.let {
                        // Clears renderables and parents on every node under rootPlaneNode before
                        // detaching the root itself.
                        it.callOnHierarchy { node ->
                            node.renderable = null
                            node.setParent(null)
                        }
                    }
                    figure.rootPlaneNode?.renderable = null
                    figure.rootPlaneNode?.setParent(null)
                    // Turns off the fragment's covering scene-update listener along with the
                    // cleanup.
                    ubArFragment.setCoveringSceneUpdateListener(false)
                }
            }
        }
    }

    /**
     * For low-confidence hits: the surveying node is still anchored at the pose, but outside
     * surveying only the reticle moves and the figure stays hidden.
     */
    override fun onAmbiguous(pose: Pose) {
        figure?.let {
            if (it is CoveringFigure) {
                if (it.coveringStatus == CoveringFigure.COVERING_STATUS.SURVEYING_ANCHOR) {
                    surveyingNode?.let {
                        it.onAmbiguous()
                        val rotation = pose.rotationQuaternion
                        val surveyPose = Pose.makeTranslation(
                            pose.tx(),
                            pose.ty(),
                            pose.tz()
                        ).compose(
                            Pose.makeRotation(
                                rotation
                            )
                        )
                        var anchor: Anchor = session!!.createAnchor(surveyPose)
                        it.setAttachPlane(anchor, ubArFragment.arSceneView.scene)
                    }
                } else {
                    if (it.isVisibility) {
                        it.isVisibility = false
                    }
                    val rotation = pose.rotationQuaternion
                    val futurePose = Pose.makeTranslation(
                        pose.tx(),
                        pose.ty(),
                        pose.tz()
                    ).compose(
                        Pose.makeRotation(
                            rotation
                        )
                    )
                    // attachFigureOrPlane is not called here, so an ambiguous hit never places the
                    // figure.
                    reticle?.onAmbiguous()
                    attachReticleOrPlane(futurePose)
                }
            }
        }
    }

    override fun onReady() {
        // Below API level N, onReady leaves the figure unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // poll dequeues the figure even when it is not a CoveringFigure, and such a figure is
            // then dropped without being assigned.
            val newFigure = ubArFragment.onBoardTaskQueue.poll()
            if (newFigure != null) {
                if (newFigure is CoveringFigure) {
                    this.figure = newFigure
                    ubArFragment.selectedFigure = newFigure
                }
            }
        }
    }

    /**
     * Staged handler: each tracked call either starts surveying, adds a survey point, or builds
     * the covering from the collected points.
     */
    override fun onFinished() {
        val arSceneView = ubArFragment.arSceneView
        // If there is no frame or ARCore is not tracking yet, just return.
        val frame = arSceneView.arFrame ?: return
        if (frame.camera.trackingState != TrackingState.TRACKING) {
            return
        }
        figure?.let { figure ->
            if (figure is CoveringFigure) {
                if (figure.coveringStatus == CoveringFigure.COVERING_STATUS.SURVEYING_ANCHOR) {
                    if (coveringMode == 1) {
                        // Survey points are recorded only in coveringMode 1.
                        surveyingNode?.let { surveyingNode ->
                            if (!surveyingNode.isFinishSurveying) {
                                surveyingNode.anchor?.let { anchor ->
                                    val surveyingPose = Pose.makeTranslation(
                                        anchor.pose.tx(),
                                        anchor.pose.ty(),
                                        anchor.pose.tz()
                                    ).compose(
                                        Pose.makeRotation(
                                            anchor.pose.rotationQuaternion
                                        )
                                    )

                                    // A separate anchor at a copy of the node's current pose is
                                    // handed to setSurvey, while the node's own anchor keeps being
                                    // replaced by later hits.
                                    val surveyingAnchor: Anchor? =
                                        session!!.createAnchor(surveyingPose)
                                    surveyingAnchor?.let {
                                        surveyingNode.setSurvey(
                                            surveyingAnchor,
                                            ubArFragment.arSceneView.scene
                                        )
                                    }
                                }
                            } else {
                                if (surveyingNode.isFinishSurveying) {
                                    // Survey points are in world space; any point the figure
                                    // cannot convert (null) is skipped, so the list may be shorter
                                    // than surveyVectorList.
                                    val coveringRenderablePointList = ArrayList<Vector3>()
                                    surveyingNode.surveyVectorList.forEach {
                                        val renderPoint = figure.worldToLocalPoint(it)
                                        if (renderPoint != null) {
                                            coveringRenderablePointList.add(renderPoint)
                                        }
                                    }
                                    // Builds the covering asynchronously; the cleanup and
                                    // finishSurvey run only when the callback reports isDone true.
                                    figure.setCoveringRenderable(
                                        context,
                                        coveringRenderablePointList,
                                        ubArFragment
                                    ){ isDone: Boolean ->
                                        if(isDone) {
                                            surveyingNode.setSurveyCancel()
                                            figure.rootPlaneNode?.let {
                                                it.callOnHierarchy { node ->
                                                    node.renderable = null
                                                    node.setParent(null)
                                                }
                                            }
                                            figure.rootPlaneNode?.renderable = null
                                            figure.rootPlaneNode?.setParent(null)
                                            ubArFragment.finishSurvey()
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (coveringMode == 1) {
                        // First onFinished outside the surveying stage: a surveying node is
                        // created as a child of the figure, so it moves with it.
                        surveyingNode = UBSurveyingNode(context)
                        surveyingNode?.setParent(figure)
                    }
                    figure.isVisibility = true
                }
                // Runs after every tracked onFinished on a CoveringFigure, whichever branch was
                // taken, and is followed by the reticle's own finish.
                figure.finishCoveredPlane(
                    context,
                    coveringMode,
                )
                reticle?.onFinished()
            }
        }
    }

    /**
     * NONE when there is no figure or the figure is not a CoveringFigure.
     */
    val coveringStatus: CoveringFigure.COVERING_STATUS
        get() {
            var status = CoveringFigure.COVERING_STATUS.NONE
            figure?.let {
                if (it is CoveringFigure) {
                    status = it.coveringStatus
                }
            }
            return status
        }

    /**
     * "None" unless the figure is surveying and its rootPlaneNode has a non-null name.
     */
    val planeNodeName: String
        get() {
            var name = "None"
            figure?.let {
                if (it is CoveringFigure) {
                    if (it.coveringStatus == CoveringFigure.COVERING_STATUS.SURVEYING_ANCHOR) {
                        it.rootPlaneNode?.let { planeNode ->
                            planeNode.name?.let { planeNodeName ->
                                name = planeNodeName
                            }
                        }
                    }
                }
            }
            return name
        }

    /**
     * True when the plane renderable is missing or the last hit plane has outgrown it; false when
     * there is no CoveringFigure.
     */
    fun isUpdatedPlaneRenderable(): Boolean {
        figure?.let {
            if (it is CoveringFigure) {
                if (it.planeNode == null) {
                    return true
                } else {
                    if (it.planeNode?.renderable == null) {
                        return true
                    }
                }
                // Assumes the renderable's collision shape is a Box; the cast fails for any other
                // shape.
                val box = it.planeNode?.renderable?.collisionShape as Box
                // Box extents are half-sizes; for example, extents.x of 0.5 gives a width of 1.0,
                // and a plane extentX of 1.2 then returns true.
                val collisionX = box.extents.x * 2f
                val collisionZ = box.extents.z * 2f
                val plane = lastHitPlane
                if (plane != null && (plane.extentX > collisionX || plane.extentZ > collisionZ)) {
                    return true
                }
                return false
            }
        }
        return false
    }

    /**
     * During surveying in coveringMode 1, anchors the surveying node at a world position, using
     * the world rotation of rootPlaneNode, which must not be null.
     */
    fun movePlanePoint(position: Vector3) {
        figure?.let {
            if (it is CoveringFigure) {
                if (it.coveringStatus == CoveringFigure.COVERING_STATUS.SURVEYING_ANCHOR) {
                    if (coveringMode == 1) {
                        val pose = Pose.makeTranslation(
                            position.x,
                            position.y,
                            position.z
                        )
                        val surveyingPose = pose.compose(
                            Pose.makeRotation(
                                it.rootPlaneNode!!.worldRotation.x,
                                it.rootPlaneNode!!.worldRotation.y,
                                it.rootPlaneNode!!.worldRotation.z,
                                it.rootPlaneNode!!.worldRotation.w
                            )
                        )

                        val anchor = session!!.createAnchor(surveyingPose)

                        if (anchor != null) {
                            surveyingNode?.let { node ->
                                node.setAttachPlane(anchor, ubArFragment.arSceneView.scene)
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Rebuilds the plane renderable only when the figure reports that its definition changed for
     * the last hit plane.
     */
    fun updatePlaneRenderable() {
        lastHitPlane?.let {
            figure?.let { figure ->
                if (figure is CoveringFigure) {
                    if (figure.updateRenderableDefinitionForPlane(it)) {
                        figure.updatePlaneRenderable()
                    }
                }
            }
        } ?: Log.d(TAG, "updatePlaneRenderable() lastHitPlane is null")
    }

    /**
     * Updates the last hit plane on every call, but adds it to planeList only once; contains is a
     * linear scan using Plane equality.
     */
    fun setLastHitPlane(plane: Plane) {
        lastHitPlane = plane
        if (!planeList.contains(plane))
            planeList.add(plane)
    }

    companion object {
        /**
         * Log tag used by updatePlaneRenderable.
         */
        private const val TAG = "ARViewer"
    }


}
