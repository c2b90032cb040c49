package com.velmevia.sdk.arviewer.ar.node.extension

import android.content.Context
import com.google.ar.core.Anchor
import com.google.ar.sceneform.AnchorNode
import com.google.ar.sceneform.NodeParent
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.DpToMetersViewSizer
import com.google.ar.sceneform.rendering.ViewRenderable
import com.velmevia.sdk.arviewer.R
import com.velmevia.sdk.arviewer.ar.RenderableLoader
import com.velmevia.sdk.arviewer.ar.node.reticle.Reticle

/**
 * The cursor with which the user marks the corners of the area to cover. Each setSurvey leaves a
 * point mark at an anchor; putting a point back on the first one (at least three points before
 * it) closes the outline and finishes the survey. surveyVectorList holds the corners in world
 * space.
 */
class UBSurveyingNode(context: Context) : Reticle() {
    val surveyVectorList = ArrayList<Vector3>()
    var isFinishSurveying = false
        private set

    private val marks = ArrayList<AnchorNode>()
    private var pointRenderable: ViewRenderable? = null

    init {
        name = "SurveyingNode"
        RenderableLoader.load(
            ViewRenderable.builder()
                .setView(context, R.layout.material_mesure_point_start)
                .setVerticalAlignment(ViewRenderable.VerticalAlignment.CENTER)
                .setHorizontalAlignment(ViewRenderable.HorizontalAlignment.CENTER)
                .setSizer(DpToMetersViewSizer(2000))
                .build()
        ) {
            it.isShadowCaster = false
            it.isShadowReceiver = false
            pointRenderable = it
            renderable = it
        }
    }

    /** Marks a corner at anchor, or closes the outline when it lands on the first corner. */
    fun setSurvey(anchor: Anchor, scene: NodeParent) {
        if (isFinishSurveying) return
        val point = Vector3(anchor.pose.tx(), anchor.pose.ty(), anchor.pose.tz())
        if (surveyVectorList.size >= 3 &&
            Vector3.subtract(point, surveyVectorList[0]).length() < CLOSING_DISTANCE) {
            anchor.detach()
            isFinishSurveying = true
            return
        }
        surveyVectorList.add(point)
        marks.add(AnchorNode(anchor).apply {
            renderable = pointRenderable?.makeCopy()
            setParent(scene)
        })
    }

    /** Drops the marks and the cursor, and starts over. */
    fun setSurveyCancel() {
        marks.forEach {
            it.anchor?.detach()
            it.renderable = null
            it.setParent(null)
        }
        marks.clear()
        surveyVectorList.clear()
        isFinishSurveying = false
        anchor?.detach()
        anchor = null
        setParent(null)
    }

    override fun onPlaned() {
        pointRenderable?.view?.alpha = 1f
    }

    override fun onNotPlaned() {
        pointRenderable?.view?.alpha = 0.5f
    }

    override fun onAmbiguous() {
        onNotPlaned()
    }

    override fun onFinished() {
    }

    companion object {
        /** Metres within which a new corner closes the outline on the first one. */
        private const val CLOSING_DISTANCE = 0.1f
    }
}
