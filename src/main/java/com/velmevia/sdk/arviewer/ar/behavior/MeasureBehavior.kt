/*
 * Runs a series of distance measurements, each a MeasureNode parented to the scene and kept in a
 * list. onReady creates a node and makes it current. The hit callbacks then attach it to the
 * camera while no plane is found, anchor it on a plane once one is, cancel it, or fix it with a
 * copied anchor on finish. They act only while the current node's measureId equals measureId,
 * which selectMeasureNode sets together with the current node.
 */
package com.velmevia.sdk.arviewer.ar.behavior

import android.content.Context
import com.google.ar.core.Pose
import com.google.ar.core.Session
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.Vector3
import com.velmevia.sdk.arviewer.ar.UBArFragment
import com.velmevia.sdk.arviewer.ar.node.measure.MeasureNode

class MeasureBehavior(ubArFragment: UBArFragment) : Behavior(ubArFragment) {
    private var context: Context = ubArFragment.context!!
    private var session: Session? = ubArFragment.arSceneView.session

    private val measureNodes: ArrayList<MeasureNode> = arrayListOf()
    private var currentMeasure: MeasureNode? = null
    private var measureId: Int = 0
    val currentMeasureId: Int
        get() = measureId


    // Behavior Methods
    override fun onReady() {
        // Ids come from the list size, so the first node gets 0, the second 1, and so on while
        // nothing is removed.
        val nextId = measureNodes.size
        val measure = MeasureNode(nextId, context, ubArFragment.arSceneView.scene.camera)

        measure.setParent(ubArFragment.arSceneView.scene)
        measureNodes.add(measure)
        currentMeasure = measure
        measureId = nextId
    }

    override fun onAmbiguous(pose: Pose) {}

    override fun onNotPlaned(pose: Pose) {
        // A null current node also fails this check, so each callback here does nothing before
        // onReady.
        if(currentMeasure?.measureId != measureId) { return }
        if(currentMeasure?.isAttachedCamera!!) { return }
        currentMeasure?.onNotPlaned()
        val quaternion = Quaternion.axisAngle(/* axis = */ Vector3.right(),
            /* degrees = */ -90f)
        currentMeasure?.setAttachCamera(ubArFragment.arSceneView.scene.camera, quaternion)
    }

    override fun onPlaned(pose: Pose) {
        if(currentMeasure?.measureId != measureId) { return }
        currentMeasure?.onPlaned()
        // Composing the translation with the rotation gives a pose equal to the hit pose, and the
        // new anchor is made from it.
        val translationPose = Pose.makeTranslation(pose.tx(), pose.ty(), pose.tz())
        val anchorPose = translationPose.compose(Pose.makeRotation(pose.rotationQuaternion))
        val anchor = session!!.createAnchor(anchorPose)
        currentMeasure?.setAttachPlane(anchor, ubArFragment.arSceneView.scene)
    }

    override fun onCanceled() {
        if(currentMeasure?.measureId != measureId) { return }
        currentMeasure?.setMeasureCancel()
    }

    override fun onFinished() {
        if(currentMeasure?.measureId != measureId) { return }
        val currentAnchor = currentMeasure?.anchor ?: return
        // The finished measurement gets a fresh anchor at the same pose as the node's current
        // anchor.
        val translationPose = Pose.makeTranslation(currentAnchor.pose.tx(), currentAnchor.pose.ty(), currentAnchor.pose.tz())
        val anchorPose = translationPose.compose(Pose.makeRotation(currentAnchor.pose.rotationQuaternion))
        val anchor = session!!.createAnchor(anchorPose)

        if(anchor != null) currentMeasure?.setMeasure(anchor, ubArFragment.arSceneView.scene)
    }


    // Measure Methods
    val measureNodeList: ArrayList<MeasureNode>
        get() = measureNodes

    fun getMeasureNode(id: Int) : MeasureNode? = if(measureNodes.size > id) measureNodes[id] else null

    fun selectMeasureNode(id: Int) {
        if(measureNodes.size > id) {
            val selected = measureNodes[id]
            currentMeasure = selected
            if(selected !=null) measureId = selected.measureId

        }
    }

    fun removeMeasureNode(id: Int) {
        if(measureNodes.size > id) {
            // Later nodes shift down one index, so a node's list index and its measureId can
            // differ after a removal.
            val removed = measureNodes.removeAt(id)
            removed.detach()
            removed.setParent(null)
        }
    }

    fun closeRuler() {
        measureNodes.forEach {
            it.detach()
            it.setParent(null)
        }
        // currentMeasure and measureId keep their values after the list is cleared.
        measureNodes.clear()
    }
}
