/*
 * Places a single planar model as a figure. attachFigure wraps the model in an AnchorNode under a
 * transformable node's root node, copies its box size into the figure's width and height, wires up
 * touch and gestures, attaches everything to the given parent and schedules a scale change.
 * attachProductNode instead builds a detail-view product node whose radius comes from the model's
 * bounding box, and it maps drag events to selection box states. Each attach method returns early
 * once its node exists.
 */
package com.velmevia.sdk.arviewer.ar.node.extension

import android.content.Context
import android.os.Handler
import android.view.GestureDetector
import com.google.ar.core.Anchor
import com.google.ar.sceneform.AnchorNode
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.NodeParent
import com.google.ar.sceneform.Scene
import com.google.ar.sceneform.collision.Box
import com.google.ar.sceneform.collision.Sphere
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.ModelRenderable
import com.google.ar.sceneform.ux.TransformationSystem
import com.velmevia.sdk.arviewer.ar.node.Figure
import com.velmevia.sdk.arviewer.ar.node.UBProductNode
import com.velmevia.sdk.arviewer.ar.node.UBTransformableNode
import com.velmevia.sdk.arviewer.model.network.AssetInfo
import kotlin.math.max

/**
 * 平面の造作
 */
class PlanedFigure(info: AssetInfo?, renderable: ModelRenderable?) :
        Figure(assetInfo = info, figure3D = renderable) {

    /**
     * Set by attachFigure. It holds the model and sits under the transformable node's root node.
     */
    private var anchorNode: AnchorNode? = null

    private fun createAnchorNode(context: Context, anchor: Anchor?): AnchorNode {
        val anchorNode = AnchorNode()
        anchorNode.apply {
            renderable = modelRenderable
            // These set the figure's own width and height, because AnchorNode has no such setters.
            // The node is then raised by half that height, so a box height of 1.2 gives a local y
            // of 0.6.
            setWidthMeter((collisionShape as Box?)!!.size.x)
            setHeightMeter((collisionShape as Box?)!!.size.y)
            localPosition = Vector3(0f, getHeightMeter() / 2f, 0f)
        }
        return anchorNode
    }


    override fun attachFigure(
            context: Context,
            anchor: Anchor?,
            transformationSystem: TransformationSystem,
            nodeParent: NodeParent
    ) {
        if (actionNode != null) return
        actionNode = UBTransformableNode(transformationSystem).apply {
            // 物品移動の為にTransformationSystemに使われるノード。適用したいノードをrootNodeの子として追加する
            createRootNode()
            anchorNode = this@PlanedFigure.createAnchorNode(context, anchor)
            anchorNode?.parent = rootNode
            // Gives the anchor node the name that PlanedFigure's parent class reports.
            anchorNode?.name = super.getName()
            setZoomable(true)
            setTransformation(true)
            select()
            setOnTouchListener(this@PlanedFigure)
            // The transformable node reuses the model's box, so its hit area matches the model's
            // bounds.
            collisionShape = anchorNode?.collisionShape

            transformationSystem.selectionVisualizer = BlanckSelectionVisualizer()
            setGestureDetector(GestureDetector(context, FigureTouchListener()))

            isAllowOverlap = false
        }
        this.anchor = anchor
        // The selection area gets the scene camera only when nodeParent is a Scene, and null
        // otherwise.
        this.setParent(nodeParent)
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
            this@PlanedFigure.actionNode?.parent = this@PlanedFigure
        }
        isPreviewing = usedPreviewMode
        // Posts a scale change to SCALE_ORIGINAL, with true and 500, to run after 100 ms. The
        // no-argument Handler uses the calling thread's Looper, so that thread needs one.
        Handler().postDelayed({ this.setFigureScale(SCALE_ORIGINAL, true, 500) }, 100)
    }

    // 詳細表示用のUBProductNodeを生成してこのFigureの子として追加する
    override fun attachProductNode(
            context: Context,
            system: TransformationSystem?,
            nodeParent: NodeParent,
            limitedScale: Boolean,
            minScale: Float,
            maxScale: Float
    ) {
        // Returns early if a product node already exists or if no transformation system is given.
        if (productNode != null || system == null) return
        productNode = UBProductNode(system).apply productNode@{
            this.detailProductNode = Node().apply {
                renderable = modelRenderable
                renderable?.isShadowCaster = false
                renderable?.isShadowReceiver = false
                // Here the figure's width and height come from the detail node's box, which is
                // read after its renderable is set.
                this@PlanedFigure.setWidthMeter((collisionShape as Box?)!!.size.x)
                this@PlanedFigure.setHeightMeter((collisionShape as Box?)!!.size.y)
                parent = this@productNode
                localPosition = Vector3.zero()
            }
            setZoomable(limitedScale, minScale, maxScale) // the viewer passes its maximum before its minimum
            setTransformation(true)
            select()
            dragListener = object : UBProductNode.UBProductDragListener {
                override fun onDragEnd() {
                    // After a fling the selection box keeps its current state; otherwise it is
                    // shown again.
                    if (productNode?.isFling != true) {
                        selectedBoxNode?.setSelectionState(UBSelectBoxNode.SELECTION_STATUS.SHOW)
                    }
                }

                override fun onDragging() {
                    selectedBoxNode?.setSelectionState(UBSelectBoxNode.SELECTION_STATUS.DRAGGING)
                }

                override fun onDragStart() {
                    selectedBoxNode?.setSelectionState(UBSelectBoxNode.SELECTION_STATUS.HIDE)
                }
            }
        }
        this@PlanedFigure.setParent(nodeParent)
        productNode?.parent = this@PlanedFigure
        (nodeParent as? Scene)?.let {
            val camera = it.camera
            (productNode?.detailProductNode?.collisionShape as Box).let { box ->
                val maxLength = max(max(box.size.x, box.size.y), box.size.z)
                var targetSphere = Sphere(maxLength, box.center)
                // For example, a box of 0.5 by 0.8 by 0.3 gives a maxLength of 0.8 and a sphere
                // radius of 0.8, so the radius is 0.8 × 2 × 100 × 2 + 0.3 = 320.3.
                productNode?.radius = targetSphere.radius * 2 * 100 * 2 + 0.3f
                productNode?.setLookDirection(Vector3.back())
                initSelectAreaStructure(context, camera, false)
            }
        }
        // Runs whether or not the parent was a Scene.
        setProductScale(SCALE_ORIGINAL, false, 300)
    }

}
