/*
 * Represents one placed 3D product figure in an AR scene and manages how it is placed, selected,
 * previewed and styled. It anchors to a plane or follows the camera, and forwards most transforms
 * to its actionNode and productNode. It adds a selection box, a bottom shadow and a reticle
 * beneath the model. setStyle loads a template material for each geometry material of an asset
 * style, fills it from the style data and remote textures, and reports progress and failure
 * through shared atomic counters. Call initSelectAreaStructure only after modelRenderable,
 * heightMeter and actionNode are set, because it reads the model's collision box and its async
 * callbacks attach children to actionNode.
 */
package com.velmevia.sdk.arviewer.ar.node

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.net.Uri
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.animation.BounceInterpolator
import android.view.animation.DecelerateInterpolator
import com.google.ar.core.Anchor
import com.google.ar.sceneform.AnchorNode
import com.google.ar.sceneform.Camera
import com.google.ar.sceneform.HitTestResult
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.NodeParent
import com.google.ar.sceneform.collision.Box
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.math.Vector3Evaluator
import com.google.ar.sceneform.rendering.DpToMetersViewSizer
import com.google.ar.sceneform.rendering.ModelRenderable
import com.google.ar.sceneform.rendering.Texture
import com.google.ar.sceneform.rendering.ViewRenderable
import com.google.ar.sceneform.ux.BaseTransformableNode
import com.google.ar.sceneform.ux.SelectionVisualizer
import com.google.ar.sceneform.ux.TransformationSystem
import com.velmevia.sdk.arviewer.R
import com.velmevia.sdk.arviewer.ar.RenderableLoader
import com.velmevia.sdk.arviewer.ar.behavior.FutureErrorHandler
import com.velmevia.sdk.arviewer.ar.manager.ToastManager
import com.velmevia.sdk.arviewer.ar.manager.ViewManager
import com.velmevia.sdk.arviewer.ar.node.extension.UBSelectBoxNode
import com.velmevia.sdk.arviewer.model.network.AssetInfo
import com.velmevia.sdk.arviewer.model.network.AssetStyle
import com.velmevia.sdk.arviewer.model.network.UBAssetInfo
import com.velmevia.sdk.arviewer.util.Utils
import java.util.concurrent.atomic.AtomicInteger
import java.util.function.Consumer
import java.util.function.Function

/**
 * A figure is an AnchorNode that also receives node touches, so it can sit on an ARCore anchor or
 * be reparented under the camera or a plane.
 */
open class Figure : AnchorNode, Node.OnTouchListener {

    /**
     * Vertical offsets, in local units of the action node, for the floating animation;
     * setFigureFloatingState animates up to END.
     */
    enum class FLOATING_POSITION(val value: Float) {
        START(0.0015f),
        END(0.0020f)
    }

    companion object {
        /**
         * Shared across all figures so that each new figure gets a distinct numeric name, which is
         * also the prefix of its shadow and reticle child names, for example "3:BottomShadow".
         */
        private val nameCounter = AtomicInteger()
        /**
         * Opacity written into every material while a style is applied in preview mode, and the
         * default previewAlpha.
         */
        const val ALPHA_PREVIEW_MODE = 0.001f
        /**
         * Factor between metres and the percentage-style values used by the height and width
         * getters and by setFigureScale, where 100 is the original size.
         */
        const val SCALE_ORIGINAL = 100f
        /**
         * Mutable and exposed as a static field to Java callers; finishedPreview lowers the action
         * node by this many units when a preview ends.
         */
        @JvmField
        var PREVIEW_FIGURE_HEIGHT_OFFSET = 0.20f
    }

    /**
     * True after attachPlane and false after attachCamera; the two flags are always set together
     * by those methods.
     */
    var planedFlag = false
    var figureStateListener: OnFigureStateListener? = null
    var onPreviewFigureTouchInPlaneListener: OnPreviewFigureTouchInPlaneListener? = null

    var assetInfo: AssetInfo? = null
    var usedPreviewMode = false
    var isPreviewing = false
    var isAttachedCamera = false
    var selectedStyleId: String? = null

    var modelRenderable: ModelRenderable? = null
    var isShowAlert = true

    private var heightMeter = 0f
    private var widthMeter = 0f

    var actionNode: UBTransformableNode? = null
    var productNode: UBProductNode? = null
    /**
     * Receives every touch routed to this node through onTouch; set with setGestureDetector, often
     * with a FigureTouchListener.
     */
    private var gestureDetector: GestureDetector? = null
    var selectedBoxNode: UBSelectBoxNode? = null

    /**
     * Created by initSelectAreaStructure in transform mode only, and shown only while the figure
     * is selected.
     */
    private var bottomShadowNode: Node? = null
    private var bottomReticleNode: Node? = null

    /**
     * Invoked by setSelectFigure after a real selection change; replaced, not added to, by each
     * addOnSelectFigureListener call.
     */
    private var onSelectedCallback : (() -> Unit)? = null
    private var onDeselectedCallback : (() -> Unit)? = null

    var previewAlpha = ALPHA_PREVIEW_MODE


    /**
     * A null contentsBaseUrl is replaced with a fixed default, so the texture paths that setStyle
     * appends to it always have a base; a null assetInfo is kept as null.
     */
    constructor(assetInfo: AssetInfo?, figure3D: ModelRenderable?) : super() {
        this.assetInfo = assetInfo
        modelRenderable = figure3D

        if (this.assetInfo?.contentsBaseUrl == null) {
            this.assetInfo?.contentsBaseUrl = "https://contents.example/"
        }
        name = nameCounter.getAndIncrement().toString()
    }

        val ubAssetInfo: UBAssetInfo?
            get() = assetInfo?.ubAssetInfo

    /**
     * Builds a flat view renderable under the action node that is drawn at priority 7, above the
     * shadow's 6, and starts disabled until selection enables it.
     */
    private fun createBottomReticle(context: Context) {
        bottomReticleNode = Node()

        // The node is created at once, but it gets its renderable and parent only when the view
        // finishes loading, so actionNode must already exist by then or the reticle stays
        // detached.
        RenderableLoader.onLoaded(
            ViewRenderable.builder()
                .setView(context, R.layout.material_bottom_reticle)
                .setVerticalAlignment(ViewRenderable.VerticalAlignment.CENTER)
                .setHorizontalAlignment(ViewRenderable.HorizontalAlignment.CENTER)
                .setSizer(DpToMetersViewSizer(600))
                .build()) { viewRenderable ->
                viewRenderable?.setShadowCaster(false)
                viewRenderable?.setShadowReceiver(false)
                viewRenderable?.renderPriority = 7
                bottomReticleNode?.name = "$name:BottomReticle"
                bottomReticleNode?.renderable = viewRenderable

                // DpToMetersViewSizer(600) makes 600 dp one metre before this 0.01 scale, so the
                // reticle stays a fixed size whatever the model size.
                bottomReticleNode?.localScale =
                    Vector3(1f, 1f, 1f)
                        .scaled(0.01f)

                // A 90 degree turn about the x axis lays the upright view flat on the floor,
                // combined with the action node's own rotation.
                bottomReticleNode?.localRotation = Quaternion.multiply(
                    actionNode?.localRotation,
                    Quaternion(Vector3.right(), 90f)
                )

                actionNode?.bottomReticleNode = bottomReticleNode
                actionNode?.addChild(bottomReticleNode)
                bottomReticleNode?.localPosition = Vector3.zero()
                bottomReticleNode?.isEnabled = false
            }
    }

    /**
     * Reads the model's collision box before the async load, so it throws when modelRenderable has
     * no Box collision shape.
     */
    private fun createBottomShadow(context: Context) {
        val figureLocalSize = getFigureSize()

        bottomShadowNode = Node()

        RenderableLoader.onLoaded(
            ViewRenderable.builder()
                .setView(context, R.layout.meterial_bottom_shadow)
                .setHorizontalAlignment(ViewRenderable.HorizontalAlignment.CENTER)
                .setVerticalAlignment(ViewRenderable.VerticalAlignment.CENTER)
                .setSizer(DpToMetersViewSizer(400))
                .build()){ viewRenderable ->
                viewRenderable?.setShadowCaster(false)
                viewRenderable?.setShadowReceiver(false)
                viewRenderable?.renderPriority = 6
                bottomShadowNode?.name = "$name:BottomShadow"
                bottomShadowNode?.renderable = viewRenderable

                // Scales the shadow to the model's footprint: a box 0.5 wide and 0.3 deep gives
                // (50, 30, 0) and then (0.5, 0.3, 0) after the 0.01 factor; the view's y axis
                // takes depth because the node is then rotated flat.
                bottomShadowNode?.localScale =
                    Vector3((figureLocalSize.x * SCALE_ORIGINAL)/ 1f, (figureLocalSize.z * SCALE_ORIGINAL) / 1f, 0f).scaled(0.01f)

                bottomShadowNode?.localRotation = Quaternion.multiply(
                    actionNode?.localRotation,
                    Quaternion(Vector3.right(), 90f)
                )

                actionNode?.bottomShadowNode = bottomShadowNode
                actionNode?.addChild(bottomShadowNode)
                bottomShadowNode?.localPosition = Vector3.zero()
                bottomShadowNode?.isEnabled = false
            }
    }

    fun getHeightMeter(): Float {
        return heightMeter
    }

    fun setHeightMeter(height: Float) {
        this@Figure.heightMeter = height
    }

    /**
     * Height in the same percent-like units as SCALE_ORIGINAL: heightMeter 0.42 gives 42.
     */
    val height: Float?
        get() = heightMeter * SCALE_ORIGINAL

    fun setWidthMeter(width: Float) {
        this@Figure.widthMeter = width
    }

    val width: Float?
        get() = widthMeter * SCALE_ORIGINAL

    fun setGestureDetector(gestureDetector: GestureDetector?) {
        this@Figure.gestureDetector = gestureDetector
    }

    /**
     * In transform mode the box is lifted by half the figure height, so heightMeter 0.8 puts its
     * centre at y 0.4, and the shadow and reticle are also created; otherwise the box stays at the
     * origin and neither is made.
     */
    fun initSelectAreaStructure(context: Context, camera: Camera?, isTransformMode: Boolean = true) {
        selectedBoxNode = UBSelectBoxNode(context, camera, getFigureSize(), isARMode = isTransformMode).also {
            if (isTransformMode) {
                it.localPosition = Vector3(0f, heightMeter / 2f, 0f)

                createBottomShadow(context)
                createBottomReticle(context)
            } else {
                it.localPosition = Vector3(0f, 0f, 0f)
            }
        }
    }

    /**
     * Both callbacks are stored together, so passing null for one clears any earlier callback of
     * that kind.
     */
    fun addOnSelectFigureListener(onSelected: (() -> Unit)?, onDeselected: (() -> Unit)?) {
        this.onSelectedCallback = onSelected
        this.onDeselectedCallback = onDeselected
    }

    /**
     * No behaviour here; subclasses supply how a figure is placed with an anchor, transformation
     * system and scene.
     */
    open fun attachFigure(
        context: Context,
        anchor: Anchor?,
        transformationSystem: TransformationSystem,
        scene: NodeParent
    ) {
    }

    /**
     * Places the figure distance units along the camera's forward direction, for example 2.5 m
     * ahead by default, and parents it to the camera so it moves with the view.
     */
    fun attachCamera(camera: Camera, distance: Float = 2.5f) {
        val cameraPosition = camera.worldPosition
        val cameraForwardVector = camera.forward
        val position = Vector3.add(cameraPosition, cameraForwardVector.scaled(distance))
        // The old anchor is detached first because the figure is leaving the anchored position for
        // a camera-relative one.
        if (anchor != null) {
            anchor!!.detach()
            anchor = null
        }
        setParent(camera)
        // The world target is converted into the camera's local space because the figure has just
        // become its child.
        localPosition = camera.worldToLocalPoint(position)
        setLookDirection(cameraForwardVector)
        isAttachedCamera = true
        planedFlag = false
    }

    /**
     * Reparents to the plane node; a non-null anchor replaces and detaches any current one, while
     * a null anchor keeps the existing anchor.
     */
    fun attachPlane(
        anchor: Anchor?,
        plane: NodeParent
    ) {
        setParent(plane)
        if (anchor != null) {
            if (this@Figure.anchor != null) {
                this@Figure.anchor!!.detach()
                this@Figure.anchor = null
            }
            this@Figure.anchor = anchor
        }
        isAttachedCamera = false
        planedFlag = true
    }

    /**
     * No behaviour here; subclasses build the product and action nodes with these overlap,
     * floating-height and rotation-reset settings.
     */
    open fun attachProductNode(
        context: Context,
        transformationSystem: TransformationSystem? = null,
        nodeParent: NodeParent,
        allowOverlap: Boolean,
        floatingHeight: Float,
        resetRotateValue: Float
    ) {
    }

    /**
     * Returns null when no action node exists.
     */
    fun changeWorldPosition(from: Vector3, to: Vector3, bezier: Boolean) = actionNode?.changeWorldPosition(from, to, bezier)

    /**
     * Deselects first, so selection listeners and visuals are updated while the child nodes still
     * exist, then drops listeners and tears down the hierarchy.
     */
    fun detach() {
        setSelectFigure(false)
        collisionShape = null
        renderable = null

        actionNode?.setLifecycleListener(false)
        productNode?.dragListener = null
        selectedBoxNode?.setLifecycleListener(false)
        selectedBoxNode?.detach()
        // callOnHierarchy visits this node and its descendants, clearing each renderable and
        // removing each one from this figure.
        callOnHierarchy { node: Node ->
            node.renderable = null
            this@Figure.removeChild(node)
        }
        parent = null
    }

    /**
     * Does nothing unless a preview is running and an action node exists; isPreviewing stays true
     * until the drop animation ends, so setSelectFigure is blocked during the 500 ms animation.
     */
    fun finishedPreview(context: Context, callback: (() -> Unit)? = null) {
        if (!isPreviewing) {
            return
        }
        val actionNode = this@Figure.actionNode ?: return
        val start = actionNode.worldPosition
        val end = actionNode.worldPosition
        // The target is lowered by PREVIEW_FIGURE_HEIGHT_OFFSET, so with the default 0.20 a node
        // at y 1.00 is animated toward y 0.80.
        end.y -= PREVIEW_FIGURE_HEIGHT_OFFSET

        val animation = ObjectAnimator()
        // With auto cancel on, a new animator on the same target and property cancels this one,
        // and then onAnimationEnd does not run the callback.
        animation.setAutoCancel(true)
        animation.setTarget(actionNode)
        animation.setObjectValues(start, end)
        animation.setPropertyName("worldPosition")
        animation.setEvaluator(Vector3Evaluator())
        animation.interpolator =
            if (start.y < end.y) DecelerateInterpolator()
            else BounceInterpolator()
        animation.duration = 500
        animation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                isPreviewing = false
                callback?.invoke()
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animation.start()

        // Runs at once rather than after the animation and reapplies the chosen style, or the
        // default when none was chosen, outside preview mode, so materials get their own opacity
        // again instead of ALPHA_PREVIEW_MODE.
        setStyle(context, selectedStyleId)
    }


    /**
     * Size of the model's collision box in model units; it throws NullPointerException when there
     * is no renderable or shape, and the cast throws ClassCastException for a shape other than
     * Box.
     */
    open fun getFigureSize(): Vector3 {
        val shape = modelRenderable?.collisionShape as Box? ?: throw NullPointerException()
        return Vector3(shape.size.x, shape.size.y, shape.size.z)
    }

    val isSelected: Boolean
        get() = actionNode?.isSelected ?: false

    /**
     * The getter reports this node's own enabled flag, and only when an action node exists; the
     * setter is renamed for the JVM so it does not clash with setVisibility, which it forwards to.
     */
    var isVisibility: Boolean
        get() = if (actionNode != null) isEnabled else false
        @JvmName("setVisibilityState") set(visibility) = setVisibility(visibility)

    /**
     * With no gesture detector set, the touch is reported as consumed.
     */
    override fun onTouch(hitTestResult: HitTestResult, motionEvent: MotionEvent): Boolean {
        return gestureDetector?.onTouchEvent(motionEvent) ?: true
    }

    /**
     * Returns false when there is no action node.
     */
    fun resetFigure() = actionNode?.resetFigure() ?: false

    fun setEnableFigureOverlap(enable: Boolean) {
        actionNode?.isAllowOverlap = enable
    }

    fun setFigureDefaultSize() {
        actionNode?.setFigureDefaultSize()
    }

    /**
     * Showing hangs the selection box on the product's detail node and fades its size label in,
     * but only if the box is not already parented; hiding fades the label out and only detaches
     * the box when that fade completes.
     */
    fun setFigureDimensionEffect(effect: Boolean) {
        productNode?.let {
            if (effect) {
                if (selectedBoxNode?.parent == null) {
                    selectedBoxNode?.parent = it.detailProductNode
                    selectedBoxNode?.setLifecycleListener(true)
                    selectedBoxNode?.setSizeLabelOriginDistance()
                    selectedBoxNode?.showSizeLabelWithFade(true)
                }
            } else {
                selectedBoxNode?.showSizeLabelWithFade(false) {
                    selectedBoxNode?.setLifecycleListener(false)
                    selectedBoxNode?.parent = null
                }
            }
        }
    }

    /**
     * Floating starts from the zero offset and rises to FLOATING_POSITION.END over 800; disabling
     * ends the action node's floating animation.
     */
    open fun setFigureFloatingState(enable: Boolean) {
        if (enable) {
            actionNode?.setFloatingStartAnimation(
                Vector3.zero(),
                Vector3(0f, FLOATING_POSITION.END.value, 0f),
                800) {

            }
        } else {
            actionNode?.endFloatingAnimation()
        }
    }


    fun setFigureOriginSize() {
        actionNode?.setFigureOriginSize()
    }

    fun setFigureRotation(
        rotationDegreeY: Float,
        animation: Boolean
    ) {
        // The rotate listener is notified from the completion callback, so it sees the rotation
        // after it has been applied.
        actionNode?.setFigureRotation(rotationDegreeY, animation) {
            figureStateListener?.onRotateChanged(this)
        }
    }

    @JvmOverloads
    fun setFigureScale(scaleOfHundredPercent: Float, animation: Boolean = false, duration: Int = 1000, callback: (() -> Unit)? = null) {
        actionNode?.setFigureScale(scaleOfHundredPercent, animation, duration) {
            figureStateListener?.onScaleChanged(this)
            callback?.invoke()
        }
    }

    /**
     * Unlike setFigureScale, this scales the product node and notifies no figure state listener.
     */
    fun setProductScale(scaleOfHundredPercent: Float, animation: Boolean = false, duration: Int = 1000, callback: (() -> Unit)? = null) {
        productNode?.setProductScale(scaleOfHundredPercent, animation, duration) { callback?.invoke() }
    }

    /**
     * A change is made only when the requested state differs from the action node's current state,
     * or when there is no action node, and never while a preview is running.
     */
    fun setSelectFigure(select: Boolean) {
        val enableChange = (actionNode == null || actionNode!!.isSelected != select) && !isPreviewing

        if (enableChange) {
            // Visual effects are applied before the node is selected in the transformation system,
            // so the selection box is attached first.
            setSelectFigureEffect(select)

            var call : (() -> Unit)? = null

            if (select) {
                actionNode?.setLifecycleListener(true)
                actionNode?.select()
                actionNode?.setFigureSelect(true)
                setFigureFloatingState(true)
                figureStateListener?.onSelected(this)
                call = onSelectedCallback
            } else {
                actionNode?.setLifecycleListener(false)
                // Clearing the transformation system's selection deselects whichever node it
                // holds, not only this one.
                actionNode?.transformationSystem?.selectNode(null)
                actionNode?.setFigureSelect(false)
                setFigureFloatingState(false)
                call = onDeselectedCallback
            }

            // The stored callback runs last, after the listener and node state have been updated.
            call?.invoke()
        }
    }

    /**
     * Runs with the action node as receiver, so rootNode is the action node's.
     */
    fun setSelectFigureEffect(select: Boolean) {
        actionNode?.run {
            if (select) {
                // The parent check keeps a repeated select from re-adding the box or re-enabling
                // its listeners.
                if (selectedBoxNode?.parent == null) {
                    selectedBoxNode?.parent = rootNode
                    selectedBoxNode?.setLifecycleListener(true)
                    selectedBoxNode?.setSizeLabelOriginDistance()

                    // While selected the model neither casts nor receives shadows, and the flat
                    // bottom shadow and reticle are shown instead; deselecting reverses all of
                    // this.
                    modelRenderable?.setShadowCaster(false)
                    modelRenderable?.setShadowReceiver(false)

                    bottomShadowNode?.isEnabled = true
                    bottomReticleNode?.isEnabled = true
                }
            } else {
                selectedBoxNode?.setLifecycleListener(false)
                selectedBoxNode?.parent = null

                modelRenderable?.setShadowCaster(true)
                modelRenderable?.setShadowReceiver(true)

                bottomShadowNode?.isEnabled = false
                bottomReticleNode?.isEnabled = false
            }
        }
    }

    @JvmOverloads
    fun setStyle(context: Context, styleId: String? = null, previewMode: Boolean = false, styleChangeListener: OnStyleChangeListener? = null) {
        val styleInfo: AssetStyle?
        if (styleId != null) {
            styleInfo = assetInfo!!.asset_styles.find { it.id == styleId }
            if (styleInfo != null) {
                selectedStyleId = styleId
            }
        } else {
            styleInfo = assetInfo!!.asset_styles.find { it.is_default!! }
        }
        
        // One success count and one failure count are shared with every async material and texture
        // callback below and with Utils.observeTaskFinish, which also gets the expected material
        // count, a 5000 ms value and the three listener callbacks.
        val prepareCount = AtomicInteger()
        val failCount = AtomicInteger()
        val materialCount = styleInfo!!.asset_geometry_materials.size
        Utils.observeTaskFinish(prepareCount, failCount, materialCount, 5000L,{
            styleChangeListener?.onFinish()
        }, {
            styleChangeListener?.onFail()
        }, {
            styleChangeListener?.onFail()
        })

        // Each geometry material is loaded on its own, so material callbacks finish in any order
        // and the counters are the only state they share.
        styleInfo.asset_geometry_materials.asSequence().forEach { (_, geometryName, _, materialInfo) ->
            val info = materialInfo!!.data
            // Preview mode and transparent materials use the dummy template and the rest use
            // dummy_opaque, so the material's opacity parameter has effect in the first case.
            val materialResourceId = if (previewMode || (info != null && info.attr_transparent)) {
                    R.raw.dummy
                } else {
                    R.raw.dummy_opaque
                }

            FutureErrorHandler.onError(ModelRenderable.builder()
                .setSource(context, materialResourceId)
                .build()
                .thenAccept(Consumer { materialRenderable ->
                    modelRenderable?.run {
                        // Matches the style entry to a submesh by name; -1 means the model has no
                        // submesh of that name.
                        val materialIndex = (0 until submeshCount).indexOfFirst {
                            it >= 0 && getSubmeshName(it) == geometryName
                        }

                        if (materialIndex >= 0) {
                            // Cleared when one of this material's textures fails to load
                            var texturesLoaded = true
                            // The template's first material is copied so that each submesh gets
                            // its own instance and parameters.
                            val material = materialRenderable.getMaterial(0).makeCopy().also {
                                if (info == null) {
                                    // With no material data the whole consumer returns here: no
                                    // material is set, no progress is counted and no progress is
                                    // reported.
                                    return@Consumer
                                }

                                // Missing colour, metalness or roughness throws inside the
                                // consumer; the diffuse alpha is fixed at 1 and transparency comes
                                // only from the opacity parameter.
                                val color = info.color_diffuse ?: throw NullPointerException()
                                it.setFloat4("baseColor", color[0], color[1], color[2], 1f)

                                val metalness = info.metalness_intensity ?: throw NullPointerException()
                                it.setFloat("metallic", metalness)

                                val roughness = info.roughness_intensity ?: throw NullPointerException()
                                it.setFloat("roughness", roughness)

                                val alpha = if (previewMode) ALPHA_PREVIEW_MODE else info.attr_opacity
                                it.setFloat("opacity", alpha)

                                val mapAttrRepeat = info.map_attr_repeat
                                // Repeat factors are applied only when exactly two values are
                                // given, x then y; they pair with the REPEAT wrap modes of the
                                // samplers below.
                                if (mapAttrRepeat != null && mapAttrRepeat.size == 2) {
                                    it.setFloat("textureRepeatX", mapAttrRepeat[0])
                                    it.setFloat("textureRepeatY", mapAttrRepeat[1])
                                }

                                // Texture paths are relative and appended to contentsBaseUrl; each
                                // texture loads asynchronously and is bound to the material when
                                // ready, possibly after setMaterial has run.
                                if (!info.map_diffuse.isNullOrEmpty()) {
                                    val uri = Uri.parse(assetInfo?.contentsBaseUrl + info.map_diffuse)
                                    // Colour and normal maps use trilinear mipmapped minification,
                                    // while the metallic and roughness maps below use plain
                                    // LINEAR.
                                    val textureSampler = Texture.Sampler.builder()
                                        .setMinFilter(Texture.Sampler.MinFilter.LINEAR_MIPMAP_LINEAR)
                                        .setMagFilter(Texture.Sampler.MagFilter.LINEAR)
                                        .setWrapModeS(Texture.Sampler.WrapMode.REPEAT)
                                        .setWrapModeT(Texture.Sampler.WrapMode.REPEAT)
                                        .build()

                                    FutureErrorHandler.onError(Texture
                                        .builder()
                                        .setSource(context, uri)
                                        .setSampler(textureSampler)
                                        .build()
                                        .thenAccept { texture ->
                                            it.setTexture("baseColorMap", texture)
                                        }, Function {
                                        // Each texture failure shows a toast only when isShowAlert
                                        // is set, then removes all views through ViewManager,
                                        // reports onLoadFail and counts a failure.
                                        if (isShowAlert) {
                                            ToastManager.show(context, R.string.error_fail_loading)
                                        }
                                        ViewManager.getInstance(context).removeAllView()
                                        figureStateListener?.onLoadFail()
                                        failCount.getAndIncrement()
                                        texturesLoaded = false
                                        return@Function null
                                    })
                                }

                                if (!info.map_normal.isNullOrEmpty()) {
                                    val uri = Uri.parse(assetInfo?.contentsBaseUrl + info.map_normal)
                                    val textureSampler = Texture.Sampler.builder()
                                        .setMinFilter(Texture.Sampler.MinFilter.LINEAR_MIPMAP_LINEAR)
                                        .setMagFilter(Texture.Sampler.MagFilter.LINEAR)
                                        .setWrapModeS(Texture.Sampler.WrapMode.REPEAT)
                                        .setWrapModeT(Texture.Sampler.WrapMode.REPEAT)
                                        .build()

                                    // Usage NORMAL marks the texture as normal-map data.
                                    FutureErrorHandler.onError(Texture
                                        .builder()
                                        .setSource(context, uri)
                                        .setSampler(textureSampler)
                                        .setUsage(Texture.Usage.NORMAL)
                                        .build()
                                        .thenAccept { texture ->
                                            it.setTexture("normalMap", texture)
                                        }, Function {
                                        if (isShowAlert) {
                                            ToastManager.show(context, R.string.error_fail_loading)
                                        }
                                        ViewManager.getInstance(context).removeAllView()
                                        figureStateListener?.onLoadFail()
                                        failCount.getAndIncrement()
                                        texturesLoaded = false
                                        return@Function null
                                    })
                                }

                                if (!info.map_metalness.isNullOrEmpty()) {
                                    val uri = Uri.parse(assetInfo?.contentsBaseUrl + info.map_metalness)
                                    val textureSampler = Texture.Sampler.builder()
                                        .setMinFilter(Texture.Sampler.MinFilter.LINEAR)
                                        .setMagFilter(Texture.Sampler.MagFilter.LINEAR)
                                        .setWrapModeS(Texture.Sampler.WrapMode.REPEAT)
                                        .setWrapModeT(Texture.Sampler.WrapMode.REPEAT)
                                        .build()

                                    FutureErrorHandler.onError(Texture
                                        .builder()
                                        .setSource(context, uri)
                                        .setSampler(textureSampler)
                                        .build()
                                        .thenAccept { texture ->
                                            it.setTexture("metallicMap", texture)
                                        }, Function {
                                        if (isShowAlert) {
                                            ToastManager.show(context, R.string.error_fail_loading)
                                        }
                                        ViewManager.getInstance(context).removeAllView()
                                        figureStateListener?.onLoadFail()
                                        failCount.getAndIncrement()
                                        texturesLoaded = false
                                        return@Function null
                                    })
                                }

                                if (!info.map_roughness.isNullOrEmpty()) {
                                    val uri = Uri.parse(assetInfo?.contentsBaseUrl + info.map_roughness)
                                    val textureSampler = Texture.Sampler.builder()
                                        .setMinFilter(Texture.Sampler.MinFilter.LINEAR)
                                        .setMagFilter(Texture.Sampler.MagFilter.LINEAR)
                                        .setWrapModeS(Texture.Sampler.WrapMode.REPEAT)
                                        .setWrapModeT(Texture.Sampler.WrapMode.REPEAT)
                                        .build()

                                    FutureErrorHandler.onError(Texture
                                        .builder()
                                        .setSource(context, uri)
                                        .setSampler(textureSampler)
                                        .build()
                                        .thenAccept { texture ->
                                            it.setTexture("roughnessMap", texture)
                                        }, Function {
                                        if (isShowAlert) {
                                            ToastManager.show(context, R.string.error_fail_loading)
                                        }
                                        ViewManager.getInstance(context).removeAllView()
                                        figureStateListener?.onLoadFail()
                                        failCount.getAndIncrement()
                                        texturesLoaded = false
                                        return@Function null
                                    })
                                }
                            }

                            // The material copy is set on the submesh at once; textures still
                            // loading are bound to this same instance when they arrive.
                            setMaterial(materialIndex, material)

                            // Counts as prepared only if no texture failure has been recorded for
                            // this material by this point.
                            if (texturesLoaded) {
                                prepareCount.getAndIncrement()
                            }

                            // Progress is the percentage of materials prepared, for example 3 of 4
                            // gives 75; at 100 or more no progress call is made.
                            val progress = ((prepareCount.toFloat() / materialCount) * 100).toInt()

                            if (progress >= 100) {
                                return@Consumer
                            }

                            styleChangeListener?.onProgress(progress)
                        } else {
                            prepareCount.getAndIncrement()
                            val progress =  ((prepareCount.toFloat() / materialCount) * 100).toInt()

                            if (progress >= 100) {
                                return@Consumer
                            }

                            styleChangeListener?.onProgress(progress)
                        }
                    }
                }), Function {
                    // A failure to load the template material counts as a failure, with the same
                    // toast, view removal and onLoadFail as texture failures.
                    if (isShowAlert) {
                        ToastManager.show(context, R.string.error_fail_loading)
                    }
                    ViewManager.getInstance(context).removeAllView()
                    figureStateListener?.onLoadFail()
                    failCount.getAndIncrement()
                    return@Function null
                })
        }
    }

    /**
     * Toggles only the action node's subtree, not this anchor node itself.
     */
    fun setVisibility(visibility: Boolean) {
        actionNode?.isEnabled = visibility
    }

    fun setZoomable(zoomable: Boolean) {
        actionNode?.setZoomable(zoomable)
    }

    /**
     * Of these callbacks, this class itself calls only onSelected, onRotateChanged,
     * onScaleChanged, onLongClick, onDoubleTab and onLoadFail.
     */
    interface OnFigureStateListener {
        fun onPrepared(figure: Figure?)
        fun onNotPlaned(figure: Figure?)
        fun onAmbiguousPlaned(figure: Figure?)
        fun onPlaned(figure: Figure?)
        fun onPreviewPlaned(figure: Figure?)
        fun onSingleClick(figure: Figure?)
        fun onLongClick(figure: Figure?)
        fun onDoubleTab(figure: Figure?)
        fun onSelected(figure: Figure?)
        fun onRotateChanged(figure: Figure?)
        fun onScaleChanged(figure: Figure?)
        fun onDetached()

        fun onLoadFail()
    }

    interface OnPreviewFigureTouchInPlaneListener {
        fun onTouch()
    }

    interface OnStyleChangeListener {
        fun onFinish()
        fun onFail()
        fun onProgress(percent: Int)
    }

    /**
     * Gesture callbacks for a figure: most return false, a long press is forwarded to the state
     * listener, and a double tap resets the scale.
     */
    inner class FigureTouchListener : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            return false
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            return false
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            return false
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            return false
        }

        override fun onLongPress(e: MotionEvent) {
            figureStateListener?.onLongClick(this@Figure)
        }

        override fun onShowPress(e: MotionEvent) {
        }

        /**
         * Animates back to original size over 500; changeSize is raised during the animation, then
         * cleared and replaced by resetScale when it completes.
         */
        override fun onDoubleTap(event: MotionEvent): Boolean {
            selectedBoxNode?.changeSize = true
            setFigureScale(SCALE_ORIGINAL, animation = true, duration = 500) {
                selectedBoxNode?.changeSize = false
                selectedBoxNode?.resetScale = true
            }
            figureStateListener?.onDoubleTab(this@Figure)
            return super.onDoubleTap(event)
        }
    }

    /**
     * Given to a TransformationSystem, it makes selection draw no visual of its own, since this
     * class provides its selection box, shadow and reticle.
     */
    class BlanckSelectionVisualizer : SelectionVisualizer {
        override fun applySelectionVisual(node: BaseTransformableNode) {}

        override fun removeSelectionVisual(node: BaseTransformableNode) {}
    }
}
