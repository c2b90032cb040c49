/*
 * Builds one figure out of several parts, and takes its asset info and renderable from the first
 * data set, or null when the list is empty. attachFigure builds a transformable node once and
 * gives it one AnchorNode per data set, each carrying that part's renderable and offset. It then
 * parents the figure to the given parent, sets up the selection area with the scene camera when
 * that parent is a Scene, and applies either the preview style or the normal style. The combined
 * size grows as parts are built and is read back by getFigureSize.
 */
package com.velmevia.sdk.arviewer.ar.node.extension

import android.content.Context
import android.view.GestureDetector
import com.google.ar.core.Anchor
import com.google.ar.sceneform.AnchorNode
import com.google.ar.sceneform.NodeParent
import com.google.ar.sceneform.Scene
import com.google.ar.sceneform.collision.Box
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.ux.TransformationSystem
import com.velmevia.sdk.arviewer.ar.node.Figure
import com.velmevia.sdk.arviewer.ar.node.UBTransformableNode
import com.velmevia.sdk.arviewer.ar.node.base.CombinationDataSet

open class CombinedFigure(val combinationDataSetList: MutableList<CombinationDataSet> = mutableListOf()) :
        Figure(
                assetInfo = combinationDataSetList.firstOrNull()?.figure?.assetInfo,
                modelRenderable = combinationDataSetList.firstOrNull()?.figure?.modelRenderable
        ) {

    private var figureSize: Vector3? = null

    private fun createCombinedAnchor(dataSet: CombinationDataSet): AnchorNode {
        val anchorNode = AnchorNode()
        anchorNode.apply {
            renderable = dataSet.figure.modelRenderable
            // The cast and the !! throw if the renderable gives no Box collision shape, and the
            // same holds for the later size reads.
            val planeHeight = (collisionShape as Box?)!!.size.y
            dataSet.combinationInfo?.let {
                // Lifts the part by half its box height on top of its combined offset. For
                // example, a height of 0.8 and an offset y of 0.1 give a local y of 0.5.
                localPosition = Vector3(
                        it.combinedPosition.x,
                        planeHeight / 2 + it.combinedPosition.y,
                        it.combinedPosition.z
                )
            }
            // Across all parts, figureSize keeps the per-axis maximum of each box size plus its
            // offset (none without combination info), so it covers every part added so far.
            figureSize = figureSize?.let {
                Vector3.max(
                        it,
                        Vector3.add((collisionShape as Box?)!!.size, dataSet.combinationInfo?.combinedPosition ?: Vector3.zero())
                )
            } ?: run {
                Vector3.add((collisionShape as Box?)!!.size, dataSet.combinationInfo?.combinedPosition ?: Vector3.zero())
            }
            // Width and height take the running total, so they cover every part built so far and
            // not just this one.
            width = figureSize!!.x
            height = figureSize!!.y
        }
        return anchorNode
    }

    override fun attachFigure(
            context: Context,
            anchor: Anchor?,
            transformationSystem: TransformationSystem,
            nodeParent: NodeParent
    ) {
        // Later calls return early, so parts are never built or attached twice.
        if (actionNode != null) {
            return
        }
        actionNode = UBTransformableNode(transformationSystem).apply {
            combinationDataSetList.forEach {
                createCombinedAnchor(it)?.parent = this
            }
            setZoomable(true)
            setTransformation(true)
            select()
            setOnTouchListener(this@CombinedFigure)
            transformationSystem.selectionVisualizer = BlanckSelectionVisualizer()
            gestureDetector = GestureDetector(context, FigureTouchListener())
        }
        this@CombinedFigure.anchor = anchor
        this@CombinedFigure.parent = nodeParent
        apply {
            initSelectAreaStructure(
                    context,
                    nodeParent.let {
                        if (it is Scene) {
                            it.camera
                        } else {
                            null
                        }
                    }
            )
            this@CombinedFigure.actionNode?.parent = this@CombinedFigure
        }
        if (usedPreviewMode) {
            setStyle(context, isPreview = true)
            previewing = true
        } else {
            setStyle(context)
            previewing = false
        }
    }

    /**
     * Throws while no part has been built, because figureSize stays null until
     * createCombinedAnchor runs. Otherwise it returns a new Vector3 with the stored values.
     */
    override fun getFigureSize(): Vector3 = figureSize?.let {
        Vector3(it.x, it.y, it.z)
    }!!
}
