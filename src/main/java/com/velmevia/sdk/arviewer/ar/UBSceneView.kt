/*
 * A Sceneform SceneView that shows one Figure and sends touches either to a TransformationSystem
 * or to a GestureDetector that handles flings and double taps. initScene sets up the camera and
 * the light at construction. start and stop switch the running flag and call resume and pause, and
 * loadFigure works only while running and only if start did not fail. Attributes from
 * setAttributesAfterViewCreated reach the figure only when loadFigure runs, so they must be set
 * before it. finish tears everything down.
 */
package com.velmevia.sdk.arviewer.ar

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent

import com.google.ar.sceneform.HitTestResult
import com.google.ar.sceneform.Scene
import com.google.ar.sceneform.SceneView
import com.google.ar.sceneform.ux.TransformationSystem
import com.velmevia.sdk.arviewer.ar.node.Figure
import com.velmevia.sdk.arviewer.ar.node.base.UBSunLightNode
import com.velmevia.sdk.arviewer.model.UBproductViewerAttr

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class UBSceneView : SceneView, Scene.OnPeekTouchListener {
    /**
     * This is set when resume throws in start, and nothing in this class sets it back.
     */
    var sceneInitializationFailed = false

    /**
     * This flag makes repeated start or stop calls do nothing, so resume and pause each run once
     * per change of state.
     */
    private var running = false
    private var enableZoom = false

    private var maxScale = 2f
    private var minScale = 0.3f
    private var backgroundColor = Color.GRAY

    private var selectedFigure: Figure? = null
    var transformationSystem: TransformationSystem? = null
        private set
    private var gestureDetector: GestureDetector? = null

    constructor(context: Context) : super(context) {
        initScene()
    }

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        initScene()
    }

    private fun initTransformationSystem() {
        val displayMetrics = context.resources.displayMetrics
        val visualizer = Figure.BlanckSelectionVisualizer()
        transformationSystem = TransformationSystem(displayMetrics, visualizer)
    }

    /**
     * The camera gets a 45 degree field of view, and the default sunlight is switched off in
     * favour of a UBSunLightNode at intensity 500.
     */
    private fun initScene() {
        initTransformationSystem()
        scene?.let {
            it.camera.verticalFovDegrees = 45f
            it.sunlight?.isEnabled = false
            it.sunlight?.setLight(null)
            UBSunLightNode(it).setLightIntensity(500f)
            // The peek listener lets the TransformationSystem see each touch before the scene
            // nodes do.
            it.addOnPeekTouchListener(this)
        }
        gestureDetector = GestureDetector(context, ProductViewTouchListener())
    }

    /**
     * The order is detach the figure, remove the listener, pause, then destroy.
     */
    fun finish() {
        removeFigure()
        scene?.removeOnPeekTouchListener(this)
        stop()
        destroy()
    }

    fun getFigure(): Figure? {
        return selectedFigure
    }

    fun setFigure(figure: Figure) {
        selectedFigure = figure
    }

    fun loadFigure() {
        if (!running || sceneInitializationFailed) {
            Log.e("ARViewer", "UBSceneView is not initialized.")
            return
        }
        if (selectedFigure != null) {
            selectedFigure?.attachProductNode(context, transformationSystem, scene, enableZoom, maxScale, minScale)
        }
    }

    /**
     * Errors from the TransformationSystem are logged and not rethrown. The parent is told not to
     * intercept, so a scrolling container cannot take over the drag.
     */
    override fun onPeekTouch(hitTestResult: HitTestResult?, motionEvent: MotionEvent?) {
        try {
            transformationSystem?.onTouch(hitTestResult, motionEvent)
        } catch (e: Exception) {
            Log.e("ARViewer", "UBSceneView Error : $e")
        }
        parent.requestDisallowInterceptTouchEvent(true)
    }

    /**
     * Two or more pointers go straight to SceneView and are consumed. With one pointer, the event
     * reaches SceneView only if the gesture detector did not handle it, and a handled gesture
     * returns false.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) {
            return false
        }
        if (event.pointerCount >= 2) {
            super.onTouchEvent(event)
            return true
        }
        if (event.pointerCount == 1) {
            if (gestureDetector != null && !gestureDetector!!.onTouchEvent(event)) {
                super.onTouchEvent(event)
                return true
            }
        }
        return false
    }

    fun removeFigure() {
        if (selectedFigure != null) {
            selectedFigure!!.detach()
        }
        selectedFigure = null
    }

    /**
     * This lets the inner gesture listener reach SceneView's touch handling without going through
     * the routing above.
     */
    fun sendTouchEndEvent(motionEvent: MotionEvent) {
        super.onTouchEvent(motionEvent)
    }

    /**
     * The zoom and scale values are only stored until the next loadFigure call, while the
     * background colour takes effect immediately.
     */
    fun setAttributesAfterViewCreated(attr: UBproductViewerAttr) {
        enableZoom = attr.enableZoom
        minScale = attr.minScale
        maxScale = attr.maxScale
        backgroundColor = attr.backGroundColor
        background = ColorDrawable(backgroundColor)
    }

    fun setProductStyle(styleId: String) {
        if (selectedFigure != null) {
            selectedFigure!!.setStyle(context, styleId, false, null)
        }
    }

    fun showFigureDimension(show: Boolean) {
        if (selectedFigure != null) {
            selectedFigure!!.setFigureDimensionEffect(show)
        }
    }

    /**
     * If resume throws, running stays true, so a later start call returns early and does not
     * retry.
     */
    fun start() {
        if (running) return
        running = true

        try {
            resume()
        } catch (error: Exception) {
            this.sceneInitializationFailed = true
        }
    }

    fun stop() {
        if (!running) return
        running = false
        pause()
    }

    inner class ProductViewTouchListener : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            selectedFigure?.productNode?.dragRotationController?.stopFlingAnimation()
            return super.onDown(e)
        }

        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            // The drag end is skipped, and a synthetic ACTION_UP copied from e2 ends the scene's
            // active touch before the fling animation starts.
            selectedFigure?.productNode?.dragRotationController?.isSkipDragEnd = true
            val upEvent = MotionEvent.obtain(e2)
            upEvent.action = MotionEvent.ACTION_UP
            sendTouchEndEvent(upEvent)

            selectedFigure?.productNode?.let { productNode ->
                val velocityRadians: MutableList<Double> = ArrayList()
                val velocityFactor = 1.0
                val rotateFactor = if (velocityX < 0) -1.0f else 1.0f
                // The step count is |velocityX|/2000, truncated. At -5000 this gives 2, clamped to
                // between 2 and 10, so 360 steps of -1.0 play over 2500 ms. At 30000 it gives 10,
                // so 1800 steps play over 10000 ms.
                val flingAnimationDuration: Long =
                    (abs(velocityX) / 2000f).toLong()
                if (flingAnimationDuration > 0) {
                    val duration = max(
                        flingAnimationDuration.coerceAtMost(10L),
                        2L
                    )
                    for (i in 1..duration) {
                        for (j in 1..180) {
                            velocityRadians.add(velocityFactor * rotateFactor)
                        }
                    }
                } else {
                    val rotateFactor = if (velocityX < 0) -1.0f else 1.0f
                    for (j in 1..30) {
                        velocityRadians.add(velocityFactor * rotateFactor)
                    }
                }
                var duration = min(abs(velocityX).toLong(), 20000L) / 2
                if (flingAnimationDuration <= 0) {
                    duration = 500L
                }
                // The node is marked as dragging and the listener is notified before the animation
                // starts.
                productNode.dragListener?.onDragStart()
                productNode.isDragging = true
                productNode.dragRotationController.startFlipAnimation(velocityRadians.toTypedArray(), duration)
            }
            return true
        }

        /**
         * A double tap resets the product's transform.
         */
        override fun onDoubleTap(e: MotionEvent): Boolean {
            selectedFigure?.productNode?.resetProduct(true)
            return true
        }
    }
}
