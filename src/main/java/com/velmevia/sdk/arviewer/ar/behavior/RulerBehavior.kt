/*
 * Runs ruler measurements as MeasureNodes in the scene, plus an optional flat anchor node that the
 * measured point can be moved along. onReady adds a node and makes it current. Ambiguous and
 * planed hits anchor it at the hit pose, unplaned hits attach it to the camera once, and
 * onFinished fixes it with a copied anchor. When the fix leaves the node in MEASURE_START,
 * onFinished also builds planeNode, which onMovePlaneNode uses to re-anchor the current node.
 * onCanceled removes planeNode and, if the cancel ends the measurement, clears every node and
 * starts over.
 */
package com.velmevia.sdk.arviewer.ar.behavior

import android.content.Context
import android.util.Log
import com.google.ar.core.Pose
import com.google.ar.core.Session
import com.google.ar.sceneform.AnchorNode
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.MaterialFactory
import com.google.ar.sceneform.rendering.ShapeFactory
import com.google.ar.sceneform.rendering.Texture
import com.velmevia.sdk.arviewer.R
import com.velmevia.sdk.arviewer.ar.RenderableLoader
import com.velmevia.sdk.arviewer.ar.UBArFragment
import com.velmevia.sdk.arviewer.ar.node.measure.MeasureNode
import com.velmevia.sdk.arviewer.common.UBEnums
import java.util.concurrent.atomic.AtomicInteger

class RulerBehavior(ubArFragment: UBArFragment) : Behavior(ubArFragment) {
    private var context: Context = ubArFragment.context!!
    private var session: Session? = ubArFragment.arSceneView.session

    var measureStateListener: MeasureNode.UBMeasureStateListener? = null

    // Move Plane Anchor Values
    private val measureNodes: ArrayList<MeasureNode> = arrayListOf()
    private var planeNode: AnchorNode? = null
    private var currentMeasure: MeasureNode? = null
    /**
     * This flag is read only in onReady, so a change applies to the next node created, not the
     * current one.
     */
    var autoScaleEnable = false


    // Behavior Methods
    override fun onReady() {
        val nextId = measureNodes.size
        val measure = MeasureNode(nextId, context, ubArFragment.arSceneView.scene.camera, autoScaleEnable)

        measure.setParent(ubArFragment.arSceneView.scene)
        // The listener is copied onto a node only if it is set when that node is created;
        // assigning it later does not reach existing nodes.
        measureStateListener?.also { measure.measureStateListener = it }

        measureNodes.add(measure)
        currentMeasure = measure
    }

    /**
     * Unlike an unplaned hit, an ambiguous hit still anchors the node at the hit pose.
     */
    override fun onAmbiguous(pose: Pose) {
        currentMeasure?.also {
            it.onAmbiguous()
            val translationPose = Pose.makeTranslation(pose.tx(), pose.ty(), pose.tz())
            val anchorPose = translationPose.compose(Pose.makeRotation(pose.rotationQuaternion))
            val anchor = session!!.createAnchor(anchorPose)

            it.setAttachPlane(anchor, ubArFragment.arSceneView.scene)
        }
    }

    override fun onNotPlaned(pose: Pose) {
        val measure = currentMeasure ?: return
        // While the node reports it is attached to the camera, further unplaned hits are ignored.
        if(measure.isAttachedCamera) { return }

        measure.onNotPlaned()
        val quaternion = Quaternion.axisAngle(/* axis = */ Vector3.right(),
            /* degrees = */ -90f)
        measure.setAttachCamera(ubArFragment.arSceneView.scene.camera, quaternion)
    }

    override fun onPlaned(pose: Pose) {
        currentMeasure?.also {
            it.onPlaned()
            val translationPose = Pose.makeTranslation(pose.tx(), pose.ty(), pose.tz())
            val anchorPose = translationPose.compose(Pose.makeRotation(pose.rotationQuaternion))

            val anchor = session!!.createAnchor(anchorPose)
            it.setAttachPlane(anchor, ubArFragment.arSceneView.scene)
        }
    }

    override fun onCanceled() {
        var removeAll = false

        currentMeasure?.also {
            it.setMeasureCancel()
            // The state is read after setMeasureCancel, so this sees the state the cancel leaves
            // behind; the listener is dropped so the discarded node reports nothing more.
            if(it.measureState == UBEnums.MEASURE_STATE.MEASURE_END) {
                it.measureStateListener = null
                removeAll = true
            }
        }

        // The movable plane node is removed on every cancel, whatever the measure state.
        if(planeNode != null) {
            planeNode!!.setParent(null)
            planeNode!!.renderable = null
            planeNode = null
        }

        // The discarded nodes leave the scene, and clearing the list makes onReady start again at
        // id 0.
        if(removeAll) {
            currentMeasure = null
            closeRuler()
            onReady()
        }
    }

    override fun onFinished() {
        val currentAnchor = currentMeasure?.anchor ?: return
        val translationPose = Pose.makeTranslation(currentAnchor.pose.tx(), currentAnchor.pose.ty(), currentAnchor.pose.tz())
        val anchorPose = translationPose.compose(Pose.makeRotation(currentAnchor.pose.rotationQuaternion))
        val anchor = session!!.createAnchor(anchorPose)

        if(anchor != null) {
            currentMeasure?.also {
                it.setMeasure(anchor, ubArFragment.arSceneView.scene)

                // Only a measurement that setMeasure leaves in MEASURE_START gets a plane node,
                // which replaces any earlier one.
                if(it.measureState == UBEnums.MEASURE_STATE.MEASURE_START) {
                    // Make Movable Anchor Node
                    if(planeNode != null) {
                        planeNode!!.setParent(null)
                        planeNode?.renderable = null
                        planeNode = null
                    }
                    val node = AnchorNode(anchor).apply {
                        name = "planeNode_"+ AtomicInteger().getAndIncrement()
                        setParent(ubArFragment.arSceneView.scene)
                    }
                    // The texture and material load asynchronously, but planeNode is assigned
                    // right away, so the node exists before its shape is built.
                    FutureErrorHandler.handle(
                        Texture.builder().setSource(context, R.drawable.transparent).build()
                            .thenAccept { texture -> RenderableLoader.loadMaterial(MaterialFactory.makeTransparentWithTexture(context, texture)) { material ->
                                val renderable = ShapeFactory.makeCube(Vector3(10f, 0f, 10f), Vector3.zero(), material!!)
                                material.setFloat("metallic", 0.0f)
                                material.setFloat("roughness", 1.0f)
                                material.setFloat("reflectance", 0.0f)
                                // The cube is set and then cleared, so the node ends up with no
                                // renderable.
                                node.renderable = renderable
                                node.collisionShape = node.collisionShape
                                node.renderable = null
                                renderable.setShadowCaster(false)
                                renderable.setShadowReceiver(false)
                                renderable.renderPriority = 0
                            } }
                    ) {
                        // On failure the error lambda only logs and returns null; planeNode is
                        // still assigned below.
                        Log.e("ARViewer", "PlaneNode Textrue make Failed.")
                        null
                    }
                    planeNode = node
                }
            }
        }
    }

    // Measure Methods
    fun closeRuler() {
        // Removes every node from the scene and the list; currentMeasure is not touched, so
        // callers must reset it themselves, as onCanceled does.
        measureNodes.forEach {
            it.detach()
            it.setParent(null)
        }
        measureNodes.clear()
    }

    val planeNodeName: String
        get() = planeNode?.name ?: ""

    val measureNodeList: ArrayList<MeasureNode>
        get() = measureNodes

    fun onMovePlaneNode(position: Vector3) {
        val translationPose = Pose.makeTranslation(position.x, position.y, position.z)
        // The new anchor takes the given position and the plane node's world rotation. planeNode
        // must therefore exist, which holds only after a finish in MEASURE_START and before the
        // next cancel.
        val anchorPose = translationPose.compose(Pose.makeRotation(planeNode!!.worldRotation.x, planeNode!!.worldRotation.y, planeNode!!.worldRotation.z, planeNode!!.worldRotation.w))
        val anchor = session!!.createAnchor(anchorPose)

        if(anchor != null) {
            Log.e("ARViewer", "onMovePlaneNode() position : $position, anchor : ${anchor.pose}")
            currentMeasure?.also {
                it.setAttachPlane(anchor, ubArFragment.arSceneView.scene)
            }
        }
    }
}
