/*
 * Turns the scene camera around a product node on a sphere of the node's radius, driven by drag
 * gestures, fling keyframes and reset calls. The camera angles are latitude and longitude in
 * degrees, kept in companion fields shared by every instance. Drags change those angles and set
 * the pose at once, while the animated paths run ObjectAnimators on the camera's localRotation and
 * localPosition. mIsAnimating is raised by each animator's start and cleared on end or cancel, and
 * setInitializeWithAnimation refuses to start while it is set. The fling animator is kept so
 * stopFlingAnimation can cancel it and leave the camera where it stopped.
 */
package com.velmevia.sdk.arviewer.ar.controller

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.TypeEvaluator
import android.view.animation.DecelerateInterpolator
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.math.MathHelper
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.QuaternionEvaluator
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.math.Vector3Evaluator
import com.google.ar.sceneform.ux.BaseTransformationController
import com.google.ar.sceneform.ux.DragGesture
import com.google.ar.sceneform.ux.DragGestureRecognizer
import com.velmevia.sdk.arviewer.ar.node.UBProductNode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.cos
import kotlin.math.sin

class UBProductDragRotationController(
    private val productNode: UBProductNode,
    gestureRecognizer: DragGestureRecognizer
) : BaseTransformationController<DragGesture>(productNode, gestureRecognizer) {

    /**
     * While true, the end of a drag gesture neither reports onDragEnd nor clears isDragging; the
     * fling listener reports the end instead and sets this back to false.
     */
    var isSkipDragEnd = false
    /**
     * Latitude and longitude of the camera in degrees; as companion fields they are shared by all
     * controllers and carry over between gestures.
     */
    companion object {
        var moveLat = 24.15444376319647
        var moveLong = 20.995950736105442
    }

    // Every new controller starts from the default camera angles.
    init {
        moveLat = 24.15444376319647
        moveLong = 20.995950736105442
    }

    /**
     * Degrees of camera turn per unit of gesture delta, so a 40-unit horizontal drag moves the
     * longitude by 10 degrees.
     */
    private var dragSensitivity = 0.25f

    /**
     * Snaps the camera to latitude 0 and longitude 0, waits 100 ms on the main thread, then
     * animates to the stored angles, so each activation plays the same swing into view.
     */
    override fun onActivated(node: Node) {
        super.onActivated(node)
        CoroutineScope(Dispatchers.Main).launch {
            applyCameraTransform(0.0, 0.0)
            delay(100)
            transformCameraWithAnimation(
                moveLat,
                moveLong
            )
        }
    }

    // Camera position on a sphere of the product's radius, from latitude and longitude in degrees.
    private fun computeX(lat: Double, lon: Double): Float =
        (productNode.radius * cos(Math.toRadians(lat)) * sin(Math.toRadians(lon)))
            .toFloat()

    /**
     * Only latitude sets the height: at lat 90 the camera sits straight above at (0, radius, 0),
     * and at lat 0 it sits on the equator; lon is unused here.
     */
    private fun computeY(lat: Double, lon: Double): Float =
        productNode.radius * sin(Math.toRadians(lat)).toFloat()

    private fun computeZ(lat: Double, lon: Double): Float =
        (productNode.radius * cos(Math.toRadians(lat)) * cos(Math.toRadians(lon)))
            .toFloat()

    /**
     * Sets the camera pose at once with no animation; without a scene the camera is null and
     * nothing changes. At lat 0, lon 0 the position is (0, 0, radius) and the rotation is
     * identity.
     */
    private fun applyCameraTransform(lat: Double, lon: Double) {
        val camera = productNode.scene?.camera
        val staticRotation = Quaternion.eulerAngles(Vector3(0f, 0f, 0f))
        val targetPosition = Vector3(computeX(lat, lon), computeY(lat, lon), computeZ(lat, lon))
        // Yaws by lon about the up axis first, then pitches by -lat about the right axis, both in
        // degrees, so the orientation follows the same angles as the position.
        val targetRotation: Quaternion = Quaternion.multiply(
            Quaternion.multiply(
                staticRotation,
                Quaternion(
                    Vector3.up(),
                    lon.toFloat()
                )
            ),
            Quaternion(
                Vector3.right(),
                -lat.toFloat()
            )
        )

        camera?.localRotation = targetRotation
        camera?.localPosition = targetPosition
    }

    private var mIsAnimating = false
    /**
     * Animates the camera from its current pose to the given angles over one second. It writes the
     * angles into the companion fields only once the animation ends or is cancelled.
     */
    private fun transformCameraWithAnimation(lat: Double, lon: Double) {
        val staticRotation = Quaternion.eulerAngles(Vector3(0f, 0f, 0f))
        val targetPosition = Vector3(computeX(lat, lon), computeY(lat, lon), computeZ(lat, lon))
        val targetRotation: Quaternion = Quaternion.multiply(
            Quaternion.multiply(
                staticRotation,
                Quaternion(
                    Vector3.up(),
                    lon.toFloat()
                )
            ),
            Quaternion(
                Vector3.right(),
                -lat.toFloat()
            )
        )

        // With a single value, each holder takes its start from the camera's current property, so
        // the motion begins wherever the camera is.
        val qAnim = PropertyValuesHolder.ofObject(
            "localRotation",
            QuaternionEvaluator(),
            targetRotation
        )
        val posAnim = PropertyValuesHolder.ofObject(
            "localPosition",
            Vector3Evaluator(),
            targetPosition
        )
        val rotateAnimator = ObjectAnimator.ofPropertyValuesHolder(
            productNode.scene?.camera, qAnim, posAnim
        )
        with(rotateAnimator) {
            duration = 1000
            repeatCount = 0
            interpolator = DecelerateInterpolator()
            // Starting this animator cancels any running ObjectAnimator on the same camera with
            // the same properties.
            setAutoCancel(true)
        }
        rotateAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                mIsAnimating = true
            }

            override fun onAnimationEnd(animation: Animator) {
                mIsAnimating = false
                moveLong = lon
                moveLat = lat
                rotateAnimator.removeAllListeners()
            }

            override fun onAnimationCancel(animation: Animator) {
                mIsAnimating = false
                moveLong = lon
                moveLat = lat
                rotateAnimator.removeAllListeners()
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        rotateAnimator.start()
    }

    /**
     * Drags turn the camera only while the product node is selected.
     */
    override fun canStartTransformation(gesture: DragGesture): Boolean = productNode.isSelected

    override fun onContinueTransformation(gesture: DragGesture) {
        // Vertical movement changes latitude and horizontal movement changes longitude, so
        // dragging right by 40 lowers moveLong by 10 degrees.
        val rotationAmountY = gesture.delta.y * dragSensitivity
        val rotationAmountX = gesture.delta.x * dragSensitivity

        moveLong -= rotationAmountX
        moveLat += rotationAmountY

        applyCameraTransform(moveLat, moveLong)
        // onDragStart is sent once per drag, on the first continue step, and onDragging is sent on
        // every step.
        if (!productNode.isDragging) {
            productNode.dragListener?.onDragStart()
            productNode.isDragging = true
        }

        productNode.dragListener?.onDragging()
    }

    override fun onEndTransformation(gesture: DragGesture) {
        // Returns without reporting while isSkipDragEnd is set, leaving isDragging true.
        if (isSkipDragEnd) return
        productNode.dragListener?.onDragEnd()
        productNode.isDragging = false
    }

    /**
     * Stops a running fling and moves the camera and the stored angles back to the first view, so
     * the next drag continues from there.
     */
    fun resetInitialState() {
        stopFlingAnimation()
        moveLat = 24.15444376319647
        moveLong = 20.995950736105442
        applyCameraTransform(moveLat, moveLong)
    }

    fun resetInitialStateWithAnimation() {
        // A running fling is stopped first, so the reset below is not refused while the fling
        // turns the camera on from the angles set here.
        stopFlingAnimation()
        // The default angles are stored before the animation, so a drag started during it
        // continues from the default view.
        val lat = 24.15444376319647
        moveLat = lat
        val lon = 20.995950736105442
        moveLong = lon
        val camera = productNode.scene?.camera
        val staticRotation = Quaternion.eulerAngles(Vector3(0f, 0f, 0f))
        val targetPosition = Vector3(computeX(lat, lon), computeY(lat, lon), computeZ(lat, lon))
        val targetRotation: Quaternion = Quaternion.multiply(
            Quaternion.multiply(
                staticRotation,
                Quaternion(
                    Vector3.up(),
                    lon.toFloat()
                )
            ),
            Quaternion(
                Vector3.right(),
                -lat.toFloat()
            )
        )
        // The pose is computed the same way as in applyCameraTransform, then handed to the
        // animator instead of being set at once.
        setInitializeWithAnimation(targetRotation, targetPosition)
    }

    /**
     * Animates the camera to the given pose over one second without touching the stored angles. It
     * does nothing while another animator of this class is running.
     */
    fun setInitializeWithAnimation(
        toRotation: Quaternion,
        toPosition: Vector3
    ) {
        if (mIsAnimating) return
        val qAnim = PropertyValuesHolder.ofObject(
            "localRotation",
            QuaternionEvaluator(),
            toRotation
        )
        val posAnim = PropertyValuesHolder.ofObject(
            "localPosition",
            Vector3Evaluator(),
            toPosition
        )
        val rotateAnimator = ObjectAnimator.ofPropertyValuesHolder(
            productNode.scene?.camera, qAnim, posAnim
        )
        with(rotateAnimator) {
            duration = 1000
            repeatCount = 0
            interpolator = DecelerateInterpolator()
            setAutoCancel(true)
        }
        rotateAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                mIsAnimating = true
            }

            override fun onAnimationEnd(animation: Animator) {
                mIsAnimating = false
                rotateAnimator.removeAllListeners()
            }

            override fun onAnimationCancel(animation: Animator) {
                mIsAnimating = false
                rotateAnimator.removeAllListeners()
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        rotateAnimator.start()
    }

    /**
     * Runs a fling as keyframes. Each entry of flingLongs is subtracted from moveLong in turn, and
     * the pose at each resulting longitude becomes one keyframe over the given duration. moveLong
     * already holds the final longitude when this returns.
     */
    fun startFlipAnimation(flingLongs: Array<Double>, duration: Long = 500) {
        val qAnims = mutableListOf<Quaternion>()
        val positions = mutableListOf<Vector3>()
        // The camera has no getter for the longitude text, so a single step starts it from the
        // current longitude, where the camera's own pose starts.
        val strings =
            if (flingLongs.size == 1) mutableListOf(moveLong.toFloat().toString()) else mutableListOf()

        flingLongs.forEach {
            val fl = it
            // The subtraction is cumulative: from moveLong 20 with entries [5, 5, 5], the
            // keyframes fall at longitudes 15, 10 and 5, with latitude held.
            moveLong -= fl

            val staticRotation = Quaternion.eulerAngles(Vector3(0f, 0f, 0f))
            val targetPosition = Vector3(
                computeX(moveLat, moveLong),
                computeY(moveLat, moveLong),
                computeZ(moveLat, moveLong)
            )
            val targetRotation: Quaternion = Quaternion.multiply(
                Quaternion.multiply(
                    staticRotation,
                    Quaternion(
                        Vector3.up(),
                        moveLong.toFloat()
                    )
                ),
                Quaternion(
                    Vector3.right(),
                    -moveLat.toFloat()
                )
            )

            qAnims.add(targetRotation)
            positions.add(targetPosition)
            // The longitude is also passed as text, so the update listener can read the current
            // value back mid-animation.
            strings.add(moveLong.toFloat().toString())
        }

        val qAnim = PropertyValuesHolder.ofObject(
            "localRotation",
            QuaternionEvaluator(),
            *qAnims.toTypedArray()
        )
        val posAnim = PropertyValuesHolder.ofObject(
            "localPosition",
            Vector3Evaluator(),
            *positions.toTypedArray()
        )
        val flingAnim = PropertyValuesHolder.ofObject(
            "customAnimValue",
            AnimStringValueEvaluator(),
            *strings.toTypedArray()
        )
        val rotateAnimator = ObjectAnimator
            .ofPropertyValuesHolder(
                productNode.scene?.camera,
                qAnim,
                posAnim,
                flingAnim
            )
            .also { flipAnimator = it }

        with(rotateAnimator) {
            this.duration = duration
            repeatCount = 0
            interpolator = DecelerateInterpolator()
            setAutoCancel(true)
        }
        rotateAnimator.addListener(object : Animator.AnimatorListener {
            // Starting a fling counts as a drag for listeners, and isFling stays set on the node
            // for the whole run.
            override fun onAnimationStart(animation: Animator) {
                mIsAnimating = true
                productNode.isFling = true
                if (!productNode.isDragging) {
                    productNode.dragListener?.onDragStart()
                    productNode.isDragging = true
                }

                productNode.dragListener?.onDragging()
            }

            // Clears the values captured by the update listener and reports the drag as ended.
            override fun onAnimationEnd(animation: Animator) {
                flingValue = null
                flipRotation = null
                flipPosition = null
                isSkipDragEnd = false
                mIsAnimating = false
                productNode.isFling = false
                productNode.dragListener?.onDragEnd()
                productNode.isDragging = false
                rotateAnimator.removeAllListeners()
            }

            override fun onAnimationCancel(animation: Animator) {
                // Cancelling puts the camera at the last pose seen by the update listener and sets
                // moveLong to the last animated longitude. The next drag then continues from where
                // the fling stopped, not from its planned end.
                productNode.scene?.camera?.localRotation = flipRotation
                productNode.scene?.camera?.localPosition = flipPosition
                flingValue?.let { moveLong = it }
                flingValue = null
                flipRotation = null
                flipPosition = null
                isSkipDragEnd = false
                mIsAnimating = false
                productNode.isFling = false
                productNode.dragListener?.onDragEnd()
                productNode.isDragging = false

                rotateAnimator.removeAllListeners()
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        // Records the current rotation, position and longitude each frame; the longitude arrives
        // as text and is parsed to a Double.
        rotateAnimator.addUpdateListener {
            this.flipRotation = it.getAnimatedValue("localRotation") as Quaternion?
            this.flipPosition = it.getAnimatedValue("localPosition") as Vector3?
            it.getAnimatedValue("customAnimValue")?.let { value ->
                this.flingValue = (value as String).toDouble()
            }
        }
        rotateAnimator.start()
    }

    private var flipAnimator: ObjectAnimator? = null
    /**
     * Last values seen during a fling; they are read when it is cancelled and are null otherwise.
     */
    internal var flingValue: Double? = null
    internal var flipRotation: Quaternion? = null
    internal var flipPosition: Vector3? = null
    /**
     * Cancels the fling only if this class marks an animation as running and the stored fling
     * animator is running or started; otherwise it does nothing.
     */
    fun stopFlingAnimation() {
        if (mIsAnimating && (flipAnimator?.isRunning == true || flipAnimator?.isStarted == true)) {
            flipAnimator?.cancel()
        }
    }

    /**
     * Interpolates numbers carried as strings, so "20.0" to "10.0" at fraction 0.5 gives "15.0". A
     * null start counts as 0 and a null end as 1.
     */
    class AnimStringValueEvaluator : TypeEvaluator<String> {
        override fun evaluate(fraction: Float, startValue: String?, endValue: String?): String {
            val startFloat = startValue?.toFloat() ?: 0f
            val endFloat = endValue?.toFloat() ?: 1f
            return MathHelper.lerp(startFloat, endFloat, fraction).toString()
        }
    }
}
