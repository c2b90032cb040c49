/*
 * Places a reticle that follows the AR camera or rests on a detected plane, and measures a
 * straight distance between two tapped anchors. The init block builds three view renderables
 * (point marker, reticle and line) and registers the node as its own lifecycle listener, so
 * onUpdated can stretch and turn the line each frame according to measureState. setAttachCamera
 * and setAttachPlane move the node and set planedFlag, which gates setMeasure as it steps through
 * NONE, MEASURE_START, MEASURE_END and MEASURE_FINISH; setMeasureCancel returns START or END to
 * NONE. onPlaned and onNotPlaned swap the reticle's animated drawables, and the listener hears
 * start, change, end and cancel.
 */
package com.velmevia.sdk.arviewer.ar.node.measure

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.google.ar.core.Anchor
import com.google.ar.sceneform.AnchorNode
import com.google.ar.sceneform.Camera
import com.google.ar.sceneform.FrameTime
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.NodeParent
import com.google.ar.sceneform.collision.Box
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.QuaternionEvaluator
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.DpToMetersViewSizer
import com.google.ar.sceneform.rendering.ViewRenderable
import com.velmevia.sdk.arviewer.R
import com.velmevia.sdk.arviewer.ar.RenderableLoader
import com.velmevia.sdk.arviewer.common.UBEnums

/**
 * camera may be null, in which case onUpdated orients the line against the scene's camera.
 * isEnableAutoScale lets line thickness and marker size grow with camera distance beyond 1 m, and
 * only in the MEASURE_END state.
 */
class MeasureNode(
    val measureId: Int,
    val context: Context,
    val camera: Camera? = null,
    val isEnableAutoScale: Boolean = false,
) : AnchorNode(), Node.LifecycleListener {

    /**
     * Guards animateLocalRotation. It is true from the animator's start until its end or cancel,
     * and while it is true any new rotation request is dropped, not queued.
     */
    private var mIsAnimating = false

    /**
     * Set by setAttachCamera and cleared by setAttachPlane; nothing else in this class writes it.
     */
    var isAttachedCamera: Boolean = false
    /**
     * True only after setAttachPlane. setMeasure ignores taps while it is false, and in
     * MEASURE_START it also decides whether the rubber-band line is shown.
     */
    var planedFlag: Boolean = false
    /**
     * Only setMeasure and setMeasureCancel change it, so callers can read the state but must drive
     * it through those two methods.
     */
    var measureState: UBEnums.MEASURE_STATE
        private set
    var measureStateListener: UBMeasureStateListener? = null

    /**
     * The three reticle drawables are loaded once and reused; onNotPlaned and onPlaned stop and
     * start these same instances rather than making new ones.
     */
    var introVector: AnimatedVectorDrawable
    var notPlanedVector: AnimatedVectorDrawable
    var planedVetor: AnimatedVectorDrawable
    /**
     * These lateinit renderables are filled inside loader callbacks in the init block, so each one
     * is unreadable until its block has run; onNotPlaned and onPlaned check the point renderable
     * before touching it.
     */
    private lateinit var measurePointViewRenderable: ViewRenderable
    private lateinit var amingViewRenderable: ViewRenderable
    private lateinit var lineViewRenderable: ViewRenderable

    private var reticleView: ImageView? = null

    /**
     * True while the planed reticle is showing. onPlaned sets it so repeated plane hits don't
     * restart that animation, and the intro's end callback reads it.
     */
    private var planeReticleShown = false
    private var isIntroAnimated = false

    private lateinit var amingNode: Node
    private lateinit var lineNode: Node
    /**
     * Markers exist only between setMeasure and a cancel and are null otherwise, which is why
     * onUpdated reaches them through let.
     */
    private var startMarkerNode: Node? = null
    private var endMarkerNode: Node? = null

    /**
     * Parents for the start and end markers. lineNode also hangs under startAnchorNode, so
     * detaching that node takes the line out of the scene too.
     */
    private val startAnchorNode: AnchorNode = AnchorNode()
    private val endAnchorNode: AnchorNode = AnchorNode()

    /**
     * -1 means not yet known. onUpdated replaces it with the line's collision-box width, and every
     * line scale divides by it.
     */
    private var realDpToMeter: Float = -1F
    /**
     * Fixed at 1, so it leaves every scale it multiplies unchanged.
     */
    private val scaleFactor = 1F

    /**
     * Final distance in millimetres, set on the second tap. It stays -1 until then and keeps its
     * last value after a cancel.
     */
    var measureSize = -1F
        private set

    /**
     * Last start and end world positions used to size the line in MEASURE_END, so length and
     * position are recomputed only when an anchor moves.
     */
    private var startPoint: Vector3 = Vector3.zero()
    private var endPoint: Vector3 = Vector3.zero()

    init {
        measureState = UBEnums.MEASURE_STATE.NONE
        introVector = ContextCompat.getDrawable(
            context,
            R.drawable.animated_vector_intro_reticle
        ) as AnimatedVectorDrawable
        notPlanedVector = ContextCompat.getDrawable(
            context,
            R.drawable.animated_vector_not_planed_reticle
        ) as AnimatedVectorDrawable
        planedVetor = ContextCompat.getDrawable(
            context,
            R.drawable.animated_vector_plane_reticle
        ) as AnimatedVectorDrawable

        name = "MeasureNode"

        // Point marker view. DpToMetersViewSizer(2000) means 2000 dp per metre, so a 100 dp view
        // is 0.05 m wide. Shadows are off, and renderPriority ranks it 6, between the line (5) and
        // the reticle (7).
        RenderableLoader.acceptRenderable(
            ViewRenderable
                .builder()
                .setView(context, R.layout.material_mesure_point_start)
                .setVerticalAlignment(ViewRenderable.VerticalAlignment.CENTER)
                .setHorizontalAlignment(ViewRenderable.HorizontalAlignment.CENTER)
                .setSizer(DpToMetersViewSizer(2000))
                .build()
        ) {
            measurePointViewRenderable = it
            measurePointViewRenderable.isShadowCaster = false
            measurePointViewRenderable.isShadowReceiver = false
            measurePointViewRenderable.renderPriority = 6
        }

        RenderableLoader.acceptRenderable(
            ViewRenderable
                .builder()
                .setView(context, R.layout.view_renderable_vector)
                .setVerticalAlignment(ViewRenderable.VerticalAlignment.CENTER)
                .setHorizontalAlignment(ViewRenderable.HorizontalAlignment.CENTER)
                .setSizer(DpToMetersViewSizer(600))
                .build()
        ) {
            // Reticle view: at 600 dp per metre, a 100 dp view is about 0.167 m wide. Once loaded
            // it becomes amingNode at this node's origin and starts its animation through
            // onNotPlaned.
            amingViewRenderable = it
            amingViewRenderable.isShadowCaster = false
            amingViewRenderable.isShadowReceiver = false
            amingViewRenderable.renderPriority = 7

            amingNode = Node().apply {
                renderable = amingViewRenderable
                setParent(this@MeasureNode)
                localPosition = Vector3.zero()
                // A -90 degree turn about X lays the flat view down facing up. Markers and the
                // line use the same turn.
                localRotation =
                    Quaternion.axisAngle(Vector3(1F, 0F, 0F), -90F)
            }
            // reticleView stays null until here, so earlier onPlaned or onNotPlaned calls start
            // drawables without showing them.
            reticleView =
                amingViewRenderable.view.findViewById(R.id.iv_reticle)
            onNotPlaned()
        }

        RenderableLoader.acceptRenderable(
            ViewRenderable
                .builder()
                .setView(context, R.layout.material_measure_line_start)
                .setHorizontalAlignment(ViewRenderable.HorizontalAlignment.CENTER)
                .setVerticalAlignment(ViewRenderable.VerticalAlignment.CENTER)
                .setSizer(DpToMetersViewSizer(400))
                .build()
        ) {
            // Line view at 400 dp per metre. It is parented to startAnchorNode, not to this node,
            // so it stays with the start point.
            lineViewRenderable = it
            lineViewRenderable.isShadowCaster = false
            lineViewRenderable.isShadowReceiver = false
            lineViewRenderable.renderPriority = 5

            lineNode = Node().apply {
                setParent(startAnchorNode)
                renderable = lineViewRenderable
                // With realDpToMeter still -1, this scale is (-0.0001, -0.0001, 0), so the line is
                // practically invisible until onUpdated sizes it.
                localScale = Vector3(
                    1F / (scaleFactor * realDpToMeter),
                    1F / (scaleFactor * realDpToMeter),
                    0F
                ).scaled(0.0001f)
                localPosition = Vector3.zero()
                localRotation =
                    Quaternion.axisAngle(Vector3(1F, 0F, 0F), -90F)
            }
        }

        measureState = UBEnums.MEASURE_STATE.NONE
        // Registering itself makes onUpdated run every frame while this node is active.
        addLifecycleListener(this)
    }

    /**
     * Required by Node.LifecycleListener; only onUpdated does any work.
     */
    override fun onActivated(node: Node?) {
    }

    override fun onDeactivated(node: Node?) {
    }


    /**
     * Turns the node with an ObjectAnimator on its localRotation property, interpolating
     * quaternions linearly over 300 ms. setAutoCancel(true) lets a newer animator on the same
     * target and property cancel this one.
     */
    private fun animateLocalRotation(
        startRotation: Quaternion,
        endRotation: Quaternion,
    ) {
        if (mIsAnimating) return
        val animator =
            ObjectAnimator()
        animator.setObjectValues(startRotation, endRotation)
        animator.setPropertyName("localRotation")
        animator.setEvaluator(QuaternionEvaluator())
        animator.repeatCount = 0
        animator.interpolator = LinearInterpolator()
        animator.setAutoCancel(true)
        animator.setTarget(this)
        animator.duration = 300L

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                mIsAnimating = true
            }

            // On end, the listeners are removed so the finished animator keeps no callbacks; on
            // cancel, only the flag is cleared.
            override fun onAnimationEnd(animation: Animator) {
                mIsAnimating = false
                animator.removeAllListeners()
            }

            override fun onAnimationCancel(animation: Animator) {
                mIsAnimating = false
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })

        animator.start()
    }

    /**
     * Shows the searching reticle. It returns early when the matching animation is already
     * running, so repeated calls don't restart the loop.
     */
    fun onNotPlaned() {
        // The reticle can load before the point view, which is then not there to redraw yet.
        if (::measurePointViewRenderable.isInitialized) measurePointViewRenderable.view.invalidate()
        planeReticleShown = false
        // The intro animation plays once. Its end callback sets isIntroAnimated and, unless a
        // plane was found meanwhile, starts the not-planed loop; later calls go straight to it.
        if (isIntroAnimated) {
            if (notPlanedVector.isRunning) return
            // Stopping the planed loop first leaves only the not-planed animation running.
            planedVetor.stop()
            reticleView?.setImageDrawable(notPlanedVector)
            notPlanedVector.start()
        } else {
            if (introVector.isRunning) return

            reticleView?.setImageDrawable(introVector)
            // The callback is registered just before the intro starts; the isRunning check above
            // prevents a second registration while the intro plays.
            introVector.registerAnimationCallback(object :
                Animatable2.AnimationCallback() {
                override fun onAnimationStart(drawable: Drawable?) {
                    super.onAnimationStart(drawable)
                }

                override fun onAnimationEnd(drawable: Drawable?) {
                    super.onAnimationEnd(drawable)
                    isIntroAnimated = true
                    // A plane found during the intro keeps its planed reticle.
                    if (planeReticleShown) return
                    reticleView?.setImageDrawable(notPlanedVector)
                    notPlanedVector.start()
                }
            })
            introVector.start()
        }
    }

    /**
     * Shows the planed reticle at most once per planed period: planeReticleShown, which only
     * onNotPlaned resets, blocks restarts.
     */
    fun onPlaned() {
        if (::measurePointViewRenderable.isInitialized) measurePointViewRenderable.view.invalidate()
        if (!planedVetor.isRunning && !planeReticleShown) {
            planeReticleShown = true
            notPlanedVector.stop()
            reticleView?.setImageDrawable(planedVetor)
            planedVetor.start()
        }
    }

    fun onAmbiguous() {
        // Ambiguous tracking is handled exactly like having no plane.
        onNotPlaned()
    }

    /**
     * Runs each frame. In MEASURE_START the line stretches from the start anchor to the reticle;
     * in MEASURE_END it spans the two anchors and the markers turn toward the camera. Other states
     * do nothing.
     */
    override fun onUpdated(node: Node?, frameTime: FrameTime?) {
        when {
            measureState == UBEnums.MEASURE_STATE.MEASURE_START -> {
                val startPosition = startAnchorNode.worldPosition
                // The line shows only while the reticle sits on a plane.
                lineNode.isEnabled = planedFlag
                val lineVector = Vector3.subtract(amingNode.worldPosition, startPosition)
                // A zero length (the reticle exactly at the start) skips both sizing and the
                // change callback, so lookRotation is never given a zero vector.
                if (lineVector.length() > 0F) {
                    // Take the line's real size from its collision box once it is known.
                    if (realDpToMeter < 0F && (lineNode.collisionShape as Box).size.x != 1F) {
                        // A frame that captures the width skips the resize below, and sizing
                        // starts on the next frame. The else branch runs once realDpToMeter is
                        // set, or while the box width is exactly 1.
                        realDpToMeter = (lineNode.collisionShape as Box).size.x
                    } else {
                        // A node built without a camera takes the camera of its scene.
                        val cameraPosition = (camera ?: scene?.camera)?.worldPosition
                        val toCamera = Vector3.subtract(
                            cameraPosition,
                            lineNode.worldPosition
                        )

                        // flat drops the vertical part of toCamera, so flatConfiguration is the
                        // camera's elevation angle in degrees as seen from the line. For example,
                        // toCamera (0, 1, 1) gives 45. Here the angle is unsigned, unlike in
                        // MEASURE_END.
                        val flat = Vector3(toCamera.x, 0f, toCamera.z)
                        val flatConfiguration = Vector3.angleBetweenVectors(flat, toCamera)

                        // The X scale is length divided by realDpToMeter, so a view whose box is
                        // realDpToMeter wide spans exactly lineVector. For example, a box width of
                        // 0.25 and a length of 0.5 give an x scale of 2.
                        val localScale = 1F / (realDpToMeter * scaleFactor)
                        lineNode.localScale =
                            Vector3(lineVector.length() * localScale, realDpToMeter * scaleFactor, 0f)
                        // The line is centred at the midpoint, converted into startAnchorNode's
                        // local space because that node is its parent.
                        lineNode.localPosition =
                            lineNode.parent!!.worldToLocalPoint(
                                Vector3.add(startPosition, lineVector.scaled(0.5f))
                            )
                        // lookRotation points the node along the line. The extra Euler turn tilts
                        // it by the camera elevation and yaws it by ±90 degrees according to the
                        // sign of lineVector.x: x = -0.2 gives 90, and x = 0 gives -90.
                        val rotationFromAToB =
                            Quaternion.lookRotation(lineVector, Vector3.up())
                        val rotation = Quaternion.eulerAngles(
                            Vector3(
                                flatConfiguration,
                                if (lineVector.x >= 0F) -90F else 90F,
                                0F
                            )
                        )
                        lineNode.worldRotation =
                            Quaternion.multiply(rotationFromAToB, rotation)
                    }
                    // Reports the live length in millimetres, taking world units as metres, so
                    // 0.25 becomes 250. It also fires on a frame that only captures realDpToMeter.
                    measureStateListener?.onMeasureChange(lineVector.length() * 1000F)
                }
            }

            // Both ends are anchored here, so the length changes only when ARCore moves an anchor.
            // The rotation is still refreshed every frame to follow the camera.
            measureState == UBEnums.MEASURE_STATE.MEASURE_END -> {
                val startPosition = startAnchorNode.worldPosition
                val endPosition = endAnchorNode.worldPosition
                val cameraPosition = (camera ?: scene?.camera)?.worldPosition


                val lineVector = Vector3.subtract(endPosition, startPosition)
                if (lineVector.length() > 0F) {
                    val toCamera = Vector3.subtract(
                        cameraPosition,
                        lineNode.worldPosition
                    )

                    val flat = Vector3(toCamera.x, 0f, toCamera.z)
                    // The elevation angle takes the sign of toCamera.z, so the tilt flips when the
                    // camera is at negative z relative to the line. For example, toCamera (0, 1,
                    // -1) gives -45.
                    val multyple = if (toCamera.z < 0F) -1F else 1F
                    val flatConfiguration = multyple * Vector3.angleBetweenVectors(flat, toCamera)

                    // update line len & pose.
                    if (startPoint != startPosition || endPoint != endPosition) {
                        startPoint = startPosition
                        endPoint = endPosition
                        // thicknessScale defaults to realDpToMeter. With auto scale on and the
                        // camera more than 1 m away, it becomes 0.8 times that distance, so 2.5 m
                        // gives 2.0. This branch sets worldScale, whereas MEASURE_START sets
                        // localScale.
                        val lengthScale = 1f / (realDpToMeter * scaleFactor)
                        var thicknessScale = realDpToMeter * scaleFactor
                        if (isEnableAutoScale) {
                            if (toCamera.length() > 1f) {
                                thicknessScale = 0.8f * toCamera.length()
                            }
                        }
                        lineNode.worldScale =
                            Vector3(lineVector.length() * lengthScale, thicknessScale, 0f)
                        lineNode.localPosition =
                            lineNode.parent!!.worldToLocalPoint(
                                Vector3.add(startPosition, lineVector.scaled(0.5f))
                            )
                    }

                    // update line rotation.
                    val rotationFromAToB =
                        Quaternion.lookRotation(lineVector, Vector3.up())
                    val rotation = Quaternion.eulerAngles(
                        Vector3(
                            flatConfiguration,
                            if (lineVector.x >= 0F) -90F else 90F,
                            0F
                        )
                    )
                    lineNode.worldRotation =
                        Quaternion.multiply(rotationFromAToB, rotation)


                    // update start marker pose.
                    startMarkerNode?.let {
                        // Only an active, enabled marker is turned. lookRotation makes it face the
                        // camera, and with auto scale on it grows to the camera distance in metres
                        // once that is beyond 1 m (3 m gives scale 3). At 1 m or closer, the last
                        // scale is kept.
                        if (it.isActive && it.isEnabled) {
                            val startMarkerPosition = it.worldPosition
                            val toCameraVector = Vector3.subtract(
                                cameraPosition,
                                startMarkerPosition
                            )
                            it.worldRotation = Quaternion.lookRotation(
                                Vector3(toCameraVector.x, toCameraVector.y, toCameraVector.z),
                                Vector3.up()
                            )
                            if (isEnableAutoScale) {
                                if (toCameraVector.length() > 1f) {
                                    it.worldScale =
                                        Vector3(1f, 1f, 1f).scaled(toCameraVector.length() / 1f)
                                }
                            }
                        }
                    }
                    // update end marker pose.
                    endMarkerNode?.let {
                        // Same facing and auto-scale rule as the start marker.
                        if (it.isActive && it.isEnabled) {
                            val copyEndMarkerNodePosition = it.worldPosition
                            val toCameraVector = Vector3.subtract(
                                cameraPosition,
                                copyEndMarkerNodePosition
                            )
                            it.worldRotation = Quaternion.lookRotation(
                                Vector3(toCameraVector.x, toCameraVector.y, toCameraVector.z),
                                Vector3.up()
                            )
                            if (isEnableAutoScale) {
                                if (toCameraVector.length() > 1f) {
                                    it.worldScale =
                                        Vector3(1f, 1f, 1f).scaled(toCameraVector.length() / 1f)
                                }
                            }
                        }
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * Hangs the node 0.8 m in front of the camera as its child, so it follows the view, and
     * animates it toward rotationQuaternion. The anchor is dropped because an AnchorNode with an
     * anchor takes its pose from that anchor. planedFlag becomes false, so setMeasure ignores taps
     * until setAttachPlane runs.
     */
    fun setAttachCamera(camera: Camera, rotationQuaternion: Quaternion) {
        val cameraPosition = camera.worldPosition
        val cameraForward = camera.forward
        val position = Vector3.add(cameraPosition, cameraForward.scaled(0.8f))

        setParent(camera)
        if (anchor != null) {
            anchor?.detach()
            anchor = null
        }

        // position is in world space, so after reparenting it has to be expressed in the camera's
        // local space.
        localPosition = camera.worldToLocalPoint(position)
        val currentRotation = this.localRotation
        // If a rotation animation is still running, the mIsAnimating guard drops this request.
        this.animateLocalRotation(currentRotation, rotationQuaternion)

        isAttachedCamera = true
        planedFlag = false
    }

    /**
     * Moves the node under plane and marks it as planed. A null anchor keeps whatever anchor the
     * node already has; a new anchor detaches and replaces the old one.
     */
    fun setAttachPlane(anchor: Anchor?, plane: NodeParent) {

        setParent(plane)
        if (anchor != null) {
            if (this.anchor != null) {
                this.anchor?.detach()
                this.anchor = null
            }
            this.anchor = anchor
        }
        // An angle of 0 means no rotation, which clears any tilt left over from the camera
        // attachment.
        localRotation =
            Quaternion.axisAngle(Vector3(0F, 0F, 0F), 0F)

        isAttachedCamera = false
        planedFlag = true
    }

    /**
     * Advances the measure one step per call. The first two steps need planedFlag and a loaded
     * measurePointViewRenderable; each one anchors an AnchorNode under plane and adds a marker
     * built from a copy of the point renderable. MEASURE_FINISH has no branch, so further calls do
     * nothing.
     */
    fun setMeasure(anchor: Anchor, plane: NodeParent) {
        when {
            measureState == UBEnums.MEASURE_STATE.NONE -> { // NONE -> MEASURE_START
                if (!planedFlag) return
                startAnchorNode.setParent(plane)
                startAnchorNode.anchor = anchor

                startMarkerNode = Node().apply {
                    this.renderable = measurePointViewRenderable.makeCopy()
                    setParent(startAnchorNode)
                    localPosition = Vector3.zero()
                    localRotation =
                        Quaternion.axisAngle(Vector3(1F, 0F, 0F), -90F)
                }
                measureStateListener?.onMeasureStart()
                measureState = UBEnums.MEASURE_STATE.MEASURE_START
            }

            measureState == UBEnums.MEASURE_STATE.MEASURE_START -> { //MEASURE_START -> MEASURE_END
                if (!planedFlag) return
                endAnchorNode.setParent(plane)
                endAnchorNode.anchor = anchor

                endMarkerNode = Node().apply {
                    this.renderable = measurePointViewRenderable.makeCopy().apply {
                        view.findViewById<ImageView>(R.id.iv_measure_point)!!
                            .setBackgroundResource(R.drawable.bg_sphere_renderable_white)
                        view.findViewById<ImageView>(R.id.iv_measure_point)!!.alpha = 1F
                    }
                    setParent(endAnchorNode)
                    localPosition = Vector3.zero()
                    localRotation =
                        Quaternion.axisAngle(Vector3(1F, 0F, 0F), -90F)
                }
                // measureSize is the straight distance between the two anchor nodes in
                // millimetres, so points 0.3 m apart give 300. A zero distance leaves the old
                // value in place.
                val startPoint =
                    localToWorldPoint(startAnchorNode.localPosition)
                val endPoint =
                    localToWorldPoint(endAnchorNode.localPosition)
                val away = Vector3.subtract(endPoint, startPoint)
                if (away.length() > 0F) {
                    measureSize = away.length() * 1000f
                }

                (startMarkerNode?.renderable as ViewRenderable).apply {
                    // On completion, the start marker and the line switch to the white look at
                    // full alpha, matching the end marker built just above.
                    view.findViewById<ImageView>(R.id.iv_measure_point)!!
                        .setBackgroundResource(R.drawable.bg_sphere_renderable_white)
                    view.findViewById<ImageView>(R.id.iv_measure_point)!!.alpha = 1F
                }

                (lineNode.renderable as ViewRenderable).apply {
                    view.findViewById<ImageView>(R.id.iv_measure_line)!!
                        .setBackgroundResource(R.drawable.ic_measure_line_white)
                    view.findViewById<ImageView>(R.id.iv_measure_line)!!.alpha = 1F
                }

                measureStateListener?.onMeasureEnd()
                measureState = UBEnums.MEASURE_STATE.MEASURE_END
            }

            measureState == UBEnums.MEASURE_STATE.MEASURE_END -> { //MEASURE_END -> MEASURE_FINISH
                // The reticle stays off; the finished measure waits for clearMeasures.
                amingNode.setParent(null) // hide amingNode
                measureState = UBEnums.MEASURE_STATE.MEASURE_FINISH
            }
        }
    }

    /**
     * Undoes a measure in progress. MEASURE_START and MEASURE_END return to NONE after their
     * anchors and markers are removed; NONE and MEASURE_FINISH return early and change nothing.
     * onMeasureCancel fires before measureState is reset.
     */
    fun setMeasureCancel() {

        when {
            measureState == UBEnums.MEASURE_STATE.MEASURE_START -> {
                // Detaching startAnchorNode also takes lineNode, its child, out of the scene until
                // the next start.
                startAnchorNode.setParent(null)
                startAnchorNode.anchor = null
                startMarkerNode?.setParent(null)
                startMarkerNode?.renderable = null
                startMarkerNode = null

                (lineNode.renderable as ViewRenderable).apply {
                    // The line is recoloured red at 0.8 alpha and shrunk back to the near-zero
                    // scale it was built with, ready for the next start.
                    view.findViewById<ImageView>(R.id.iv_measure_line)!!
                        .setBackgroundResource(R.drawable.ic_measure_line_red)
                    view.findViewById<ImageView>(R.id.iv_measure_line)!!.alpha = 0.8F
                }
                //lineNode
                lineNode.localScale = Vector3(
                    1F / (scaleFactor * realDpToMeter),
                    1F / (scaleFactor * realDpToMeter),
                    0F
                ).scaled(0.0001f)
                lineNode.localPosition = Vector3.zero()
                lineNode.localRotation =
                    Quaternion.axisAngle(Vector3(1F, 0F, 0F), -90F)

                measureStateListener?.onMeasureCancel()

            }

            measureState == UBEnums.MEASURE_STATE.MEASURE_END -> {
                startAnchorNode.setParent(null)
                startAnchorNode.anchor = null
                startMarkerNode?.apply {
                    setParent(null)
                    renderable = null
                }
                startMarkerNode = null

                endAnchorNode.setParent(null)
                endAnchorNode.anchor = null
                endMarkerNode?.apply {
                    setParent(null)
                    renderable = null
                }
                endMarkerNode = null

                //startPointNode
                measurePointViewRenderable.view.findViewById<ImageView>(R.id.iv_measure_point)!!
                    .setBackgroundResource(R.drawable.bg_measure_point_renderable_start)
                // The point renderable's view gets its start background and 0.8 alpha back.
                measurePointViewRenderable.view.findViewById<ImageView>(R.id.iv_measure_point)!!.alpha =
                    0.8F

                (lineNode.renderable as ViewRenderable).apply {
                    view.findViewById<ImageView>(R.id.iv_measure_line)!!
                        .setBackgroundResource(R.drawable.ic_measure_line_red)
                    view.findViewById<ImageView>(R.id.iv_measure_line)!!.alpha =
                        0.8F
                }
                //lineNode
                lineNode.localScale = Vector3(
                    1F / (scaleFactor * realDpToMeter),
                    1F / (scaleFactor * realDpToMeter),
                    0F
                ).scaled(0.0001f)
                lineNode.localPosition = Vector3.zero()
                lineNode.localRotation =
                    Quaternion.axisAngle(Vector3(1F, 0F, 0F), -90F)

                // Puts the reticle back under this node with its flat, face-up pose.
                amingNode.setParent(this) //showAmingNode
                amingNode.localPosition = Vector3.zero()
                amingNode.localRotation =
                    Quaternion.axisAngle(Vector3(1F, 0F, 0F), -90F)

                measureStateListener?.onMeasureCancel()

            }

            else -> return
        }

        measureState = UBEnums.MEASURE_STATE.NONE
    }


    /**
     * Tears the node down. Removing the lifecycle listener stops onUpdated; then every node under
     * both anchor nodes and under this node loses its renderable and is removed, and both anchor
     * nodes leave their parent.
     */
    fun detach() {
        removeLifecycleListener(this)
        startAnchorNode.callOnHierarchy {
            it.renderable = null
            startAnchorNode.removeChild(it)
        }
        startAnchorNode.renderable = null
        startAnchorNode.setParent(null)

        endAnchorNode.callOnHierarchy {
            it.renderable = null
            endAnchorNode.removeChild(it)
        }
        endAnchorNode.renderable = null
        endAnchorNode.setParent(null)

        this.callOnHierarchy {
            it.renderable = null
            this.removeChild(it)
        }
    }

    /**
     * Callbacks from setMeasure, setMeasureCancel and onUpdated. onMeasureChange receives the live
     * length in millimetres (world length × 1000), and only during MEASURE_START.
     */
    interface UBMeasureStateListener {
        fun onMeasureCancel()

        fun onMeasureChange(len: Float)

        fun onMeasureStart()

        fun onMeasureEnd()
    }
}
