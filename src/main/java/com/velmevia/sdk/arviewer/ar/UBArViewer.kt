/*
 * Hosts the AR viewer inside a FrameLayout. On Android N or later, each constructor asks
 * UBAssetApiManager to validate the host package name. Only after a true result does it inflate
 * the module layout on the main thread and look up the UBArFragment from the hosting
 * AppCompatActivity. Listeners and the ruler auto-scale flag set before that lookup are cached in
 * fields and handed over in initView; later setters pass them through directly. Below API N, or
 * before the fragment exists, the fragment-backed methods do nothing or return null or 0f. The
 * companion checks ARCore, API level and OpenGL ES support, and keeps weak references to the
 * latest builder and viewer.
 */
package com.velmevia.sdk.arviewer.ar

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.google.ar.core.ArCoreApk
import com.velmevia.sdk.arviewer.R
import com.velmevia.sdk.arviewer.ar.manager.UBAssetApiManager
import com.velmevia.sdk.arviewer.ar.manager.UiManager
import com.velmevia.sdk.arviewer.ar.node.Figure
import com.velmevia.sdk.arviewer.ar.node.measure.MeasureNode
import com.velmevia.sdk.arviewer.common.Const
import com.velmevia.sdk.arviewer.common.UBEnums.BehaviorMode
import com.velmevia.sdk.arviewer.common.UBEnums.FindPlaneMode
import com.velmevia.sdk.arviewer.common.UBEnums.GuideTrackingState
import com.velmevia.sdk.arviewer.common.UBEnums.MEASURE_STATE
import com.velmevia.sdk.arviewer.model.UBarViewerAttr
import com.velmevia.sdk.arviewer.model.network.UBCategoryAsset
import com.velmevia.sdk.arviewer.util.Utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.lang.ref.WeakReference

@Suppress("unused")
class UBArViewer : FrameLayout {
    // ArViewer Singleton Class
    companion object {
        // Held weakly, so a viewer and builder don't keep their activity after it is destroyed.
        private var sInstance: WeakReference<UBArViewer>? = null
        /**
         * Set by builder() on every call, so it points to the most recently created builder only.
         */
        private var sInnerBuilder: WeakReference<InnerBuilder>? = null
        /**
         * Shared across all isSupported calls, counting transient re-queries; it is reset to 0
         * only after onCompleted has run.
         */
        private var sRetryCount = 0

        @JvmStatic
        fun builder(context: Context): InnerBuilder {
            // Each call creates a new builder and replaces the weakly held previous one.
            return InnerBuilder(context).also { sInnerBuilder = WeakReference(it) }
        }

        /**
         * Reports support once through onCompleted. A transient ARCore answer is re-queried every
         * 500 ms up to 3 times. For example, counts 1, 2 and 3 each post a retry, and a fourth
         * transient answer makes the count 4, which exceeds 3 and marks the device unsupported.
         * The API-level and OpenGL checks that follow can only turn the result to false.
         */
        fun isSupported(context: Context, onCompleted: ((support: Boolean) -> Unit)) {
            var supported = true
            val availability = ArCoreApk.getInstance().checkAvailability(context)
            val retry = 3
            if (availability.isTransient) { // Re-query while ArCore checks compatibility.
                Log.i("ARViewer", "ArCore Request Support.")
                sRetryCount += 1
                if (sRetryCount <= retry) {
                    // The no-argument Handler binds to the calling thread's Looper, so this must
                    // be called from a thread that has one, such as the main thread.
                    Handler().postDelayed(
                            {
                                isSupported(context, onCompleted)
                            },
                            500
                    )
                    // Returning here skips both the callback and the counter reset; the delayed
                    // call delivers the result instead.
                    return
                } else {
                    Log.e("ARViewer", "ArCore Support Request Max")
                    supported = false
                }
            } else if (!availability.isTransient) {
                if (!availability.isSupported) {
                    Log.e("ARViewer", "ArCore is Not Supported")
                    supported = false
                }
            }
            // Checked even when ARCore reported support, so an older device fails here regardless.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Log.e("ARViewer", "Sceneform requires Android N or later")
                supported = false
            }
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val deviceConfigurationInfo = activityManager.deviceConfigurationInfo
            val openGlVersionString = deviceConfigurationInfo.glEsVersion
            // glEsVersion is a string such as "3.1", which becomes 3.1 before the comparison with
            // Const.MIN_OPENGL_VERSION.
            if (openGlVersionString.toDouble() < Const.MIN_OPENGL_VERSION) {
                Log.e("ARViewer", "Sceneform requires OpenGL ES 3.0 later")
                supported = false
            }
            onCompleted(supported)
            // Resetting after the callback lets the next independent check start with a fresh
            // retry budget.
            sRetryCount = 0
        }
    }

    // ARViewer Constructors
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Below API N nothing is validated or inflated, so the view stays empty and fragment stays
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Parsed synchronously so the asynchronous validation callback captures a plain
            // UBarViewerAttr instead of the AttributeSet.
            val attributeSet = parseAttributes(attrs)
            val apiManager = UBAssetApiManager(context)
            apiManager.getServiceValidation(
                    context.packageName,
                    {
                        if (it) { // Valid
                            Log.i("ARViewer", "This App is support ARViewer SDK. Welcome to ARViewer")
                            // The validation callback's thread is not fixed here, so inflation and
                            // the fragment lookup are moved to the main thread. A false result or
                            // an error only logs, which leaves the viewer empty.
                            GlobalScope.launch(Dispatchers.Main) {
                                initView(attributeSet)
                            }
                        } else {
                            Log.e("ARViewer", "This App is not support ARViewer SDK")
                        }
                    },
                    {
                        Log.e("ARViewer", "The validate ARViewer SDK Error. [${context.packageName}]")
                    }
            )
        }
    }

    /**
     * Follows the same validate-then-initView path as the three-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val attributeSet = parseAttributes(attrs)
            val apiManager = UBAssetApiManager(context)
            apiManager.getServiceValidation(
                    context.packageName,
                    {
                        if (it) { // Valid
                            Log.i("ARViewer", "This App is support ARViewer SDK. Welcome to ARViewer")
                            GlobalScope.launch(Dispatchers.Main) {
                                initView(attributeSet)
                            }
                        } else {
                            Log.e("ARViewer", "This App is not support ARViewer SDK")
                        }
                    },
                    {
                        Log.e("ARViewer", "The validate ARViewer SDK Error. [${context.packageName}]")
                    }
            )
        }
    }

    /**
     * Reached only from InnerBuilder.build, which supplies a fully populated UBarViewerAttr.
     */
    private constructor(context: Context, attr: UBarViewerAttr) : super(context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Validate
            val apiManager = UBAssetApiManager(context)
            apiManager.getServiceValidation(
                    context.packageName,
                    {
                        if (it) { // Valid
                            Log.i("ARViewer", "This App is support ARViewer SDK. Welcome to ARViewer")
                            GlobalScope.launch(Dispatchers.Main) {
                                initView(attr)
                            }
                        } else {
                            Log.e("ARViewer", "This App is not support ARViewer SDK")
                        }
                    },
                    {
                        Log.e("ARViewer", "The validate ARViewer SDK Error. [${context.packageName}]")
                    }
            )
        }
        // Applied at every API level and immediately, without waiting for validation to finish.
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Returns null when the view was created without XML attributes; initView then skips attribute
     * forwarding to the fragment.
     */
    private fun parseAttributes(attrs: AttributeSet?): UBarViewerAttr? {
        return if (attrs != null) {
            val typedAttrs = context.obtainStyledAttributes(attrs, R.styleable.UBArviewer)
            val findPlaneModeStr = typedAttrs.getString(R.styleable.UBArviewer_ub_findPlaneMode)
            val useDefaultProducts = typedAttrs.getBoolean(R.styleable.UBArviewer_ub_useDefaultProduct, false)
            val useDefaultUi = typedAttrs.getBoolean(R.styleable.UBArviewer_ub_useDefaultUi, false)
            val enableZoom = typedAttrs.getBoolean(R.styleable.UBArviewer_ub_zoomable, true)
            val enableAutoFocus = typedAttrs.getBoolean(R.styleable.UBArviewer_ub_autoFocus, true)
            val infinityPlaneMode = typedAttrs.getBoolean(R.styleable.UBArviewer_ub_useInfinityPlaneDetect, false)
            val figureDefaultSize = typedAttrs.getFloat(R.styleable.UBArviewer_ub_defaultSize, 0.2f)
            val behaviorModeStr = typedAttrs.getString(R.styleable.UBArviewer_ub_behaviorMode)
            val useDefaultPlaneGuide = typedAttrs.getBoolean(R.styleable.UBArviewer_ub_useDefaultPlaneGuide, false)

            // A missing attribute falls back to HORIZONTAL, but a string matching no mode becomes
            // NONE. For example, leaving ub_findPlaneMode out gives HORIZONTAL, while a misspelt
            // value gives NONE.
            val findPlaneMode = when (findPlaneModeStr) {
                FindPlaneMode.ALL.value -> FindPlaneMode.ALL
                FindPlaneMode.HORIZONTAL.value, null -> FindPlaneMode.HORIZONTAL
                FindPlaneMode.VERTICAL.value -> FindPlaneMode.VERTICAL
                else -> FindPlaneMode.NONE
            }
            // Missing and unrecognised values both fall back to VIEWRENDERABLE_VECTOR_RETICLE, the
            // same mode the builder always uses.
            val behaviorMode = when (behaviorModeStr) {
                BehaviorMode.ORIGINAL.value -> BehaviorMode.ORIGINAL
                BehaviorMode.VIEWRENDERABLE_RETICLE.value -> BehaviorMode.VIEWRENDERABLE_RETICLE
                BehaviorMode.VIEWRENDERABLE_VECTOR_RETICLE.value -> BehaviorMode.VIEWRENDERABLE_VECTOR_RETICLE
                BehaviorMode.RULER.value -> BehaviorMode.RULER
                BehaviorMode.MEASURE.value -> BehaviorMode.MEASURE
                BehaviorMode.COVER.value -> BehaviorMode.COVER
                else -> BehaviorMode.VIEWRENDERABLE_VECTOR_RETICLE
            }

            // Recycled only after every value has been read, because the TypedArray must not be
            // used afterwards.
            typedAttrs.recycle()
            UBarViewerAttr(findPlaneMode, useDefaultProducts, useDefaultUi, enableZoom, enableAutoFocus, infinityPlaneMode, figureDefaultSize, behaviorMode, useDefaultPlaneGuide)
        } else {
            null
        }
    }

    private fun initView(attr: UBarViewerAttr?) {
        // Inflated with attachToRoot false so the view gets a fresh id before it is added to this
        // layout.
        val view = LayoutInflater.from(context).inflate(R.layout.module_arviewer, this, false)
        view.id = View.generateViewId()
        addView(view)
        // Requires the context to be an AppCompatActivity and the fragment with id fragment_ub_ar
        // to be registered in its supportFragmentManager. Otherwise the cast throws.
        fragment = (context as AppCompatActivity).supportFragmentManager.findFragmentById(R.id.fragment_ub_ar) as UBArFragment
        // AttrSetting.
        attr?.let { fragment?.setAttributesAfterViewCreated(it) }
        // Forwards listeners cached by setters called before validation finished; any that were
        // never set are passed as null.
        fragment?.setArViewerListener(arViewerListener)
        fragment?.setFigureStateListener(figureStateListener)
        fragment?.setArViewerMeasureListener(arViewerMeasureListener)
        fragment?.setMeasureStateListener(measureStateListener)
        // Applied only if setMeasureStateListener ran earlier; a null flag leaves the fragment's
        // own setting alone.
        rulerAutoScale?.let { fragment?.setRulerAutoScaleEnable(it) }
    }

    // ArViewer ViewListener
    interface UBArViewerListener {
        fun onArViewerInitialized()
        fun onArViewerTrackingState(state: GuideTrackingState)
        fun onArViewerClick(isTrackingMode: Boolean)
    }

    // ArViewer InnerBuilder Class
    class InnerBuilder(val context: Context) {
        /**
         * These defaults match the XML defaults in parseAttributes.
         */
        private var findPlaneMode = FindPlaneMode.HORIZONTAL
        private var useDefaultProducts = false
        private var useDefaultUi = false
        private var enableZoom = true
        private var enableAutoFocus = true
        private var infinityMode = false
        private var figureDefaultSize = 0.2f
        private var useDefaultPlaneGuide = false

        fun findPlaneMode(findPlaneMode: FindPlaneMode): InnerBuilder {
            this.findPlaneMode = findPlaneMode
            return this
        }

        fun useDefaultProducts(use: Boolean): InnerBuilder {
            useDefaultProducts = use
            return this
        }

        fun useDefaultUi(use: Boolean): InnerBuilder {
            useDefaultUi = use
            return this
        }

        fun enableZoom(enable: Boolean): InnerBuilder {
            enableZoom = enable
            return this
        }

        fun enableAutoFocus(enable: Boolean): InnerBuilder {
            enableAutoFocus = enable
            return this
        }

        fun infinityMode(enable: Boolean): InnerBuilder {
            infinityMode = enable
            return this
        }

        fun figureDefaultSize(size: Float): InnerBuilder {
            figureDefaultSize = size
            return this
        }

        fun useDefaultPlaneGuide(use: Boolean): InnerBuilder {
            useDefaultPlaneGuide = use
            return this
        }

        @Suppress("UNUSED_PARAMETER")
        fun setTargetId(target: Int): InnerBuilder {
            return this
        }

        /**
         * The behaviour mode is always VIEWRENDERABLE_VECTOR_RETICLE here; setARBehavior can
         * change it after the fragment exists. The new viewer is recorded weakly in sInstance.
         */
        fun build(): UBArViewer {
            return UBArViewer(context, UBarViewerAttr(findPlaneMode, useDefaultProducts, useDefaultUi, enableZoom, enableAutoFocus, infinityMode, figureDefaultSize, BehaviorMode.VIEWRENDERABLE_VECTOR_RETICLE, useDefaultPlaneGuide))
                    .also { sInstance = WeakReference(it) }
        }
    }

    // ArViewer Listeners
    private var arViewerListener: UBArViewerListener? = null
    private var figureStateListener: Figure.OnFigureStateListener? = null
    private var arViewerMeasureListener: UBArViewerMeasureListener? = null
    private var measureStateListener: MeasureNode.UBMeasureStateListener? = null
    /**
     * Null means setMeasureStateListener has not been called, so initView leaves ruler
     * auto-scaling to the fragment.
     */
    private var rulerAutoScale: Boolean? = null

    // Main Functions
    fun addItems(items: ArrayList<UBCategoryAsset>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Ignored when the fragment is showing its default products, so caller items never mix
            // with them.
            if (fragment != null && !fragment!!.mUsedDefaultProducts) {
                fragment!!.addItems(items)
            }
        }
    }

    fun attachFigure(figure: Figure) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The figure is queued for placement, and preview scene updates are switched on to
            // place it.
            fragment?.addOnBoardTaskQueue(figure)
            fragment?.setPreviewSceneUpdateListener(true)
        }
    }

    /**
     * Undoes attachFigure in order: detach and clear the selected figure, empty the queue, notify
     * the behaviour, then stop preview updates.
     */
    fun cancelAttach() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fragment?.let {
                if (it.getSelectedFigure() != null) {
                    it.getSelectedFigure()?.detach()
                    it.setSelectedFigure(null)
                }
                it.onBoardTaskQueue.clear()
                it.behavior.onCanceled()
                it.setPreviewSceneUpdateListener(false)
            }
        }
    }

    fun cancelMeasure() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fragment?.cancelMeasure()
        }
    }

    fun clearARRuler() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fragment?.clearMeasures()
        }
    }

    /**
     * With closeButtonClick true, the inflated layout is removed as well, but the fragment
     * reference stays set, so later calls still reach it.
     */
    fun closeARRuler(closeButtonClick: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fragment?.setRulerSceneUpdateListener(false)
            fragment?.closeARRuler()
            if (closeButtonClick) {
                removeAllViews()
            }
        }
    }

    fun dropFigure() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fragment?.dropFigure()
        }
    }

    /**
     * Creates a new manager on each call; below API N the result is null.
     */
    fun getAssetApiManager(): UBAssetApiManager? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return UBAssetApiManager(context)
        }
        return null
    }

    /**
     * Returns 0f both below API N and before the fragment is found, so 0f cannot tell "nothing
     * measured" apart from "not ready".
     */
    fun getMeasureSize(): Float {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (fragment != null) {
                return fragment!!.getMeasureSize()
            }
        }
        return 0f
    }

    fun getUiManager(): UiManager? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (fragment != null) {
                return fragment!!.uiManager
            }
        }
        return null
    }

    fun removeAllFigures() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fragment?.clearFigures()
        }
    }

    fun setARBehavior(mode: BehaviorMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (fragment != null) {
                fragment!!.setBehavior(mode)
            }
        }
    }

    fun setAllUnSelected() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fragment?.figures?.forEach {
                it.setSelectFigure(false)
            }
        }
    }

    /**
     * The listener is always cached for initView. It reaches an existing fragment only if the
     * fragment has none, so a second call updates the cache but not the fragment.
     */
    fun setArViewerListener(listener: UBArViewerListener?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            arViewerListener = listener
            if (fragment != null && fragment!!.mArViewerListener == null) {
                fragment!!.setArViewerListener(listener)
            }
        }
    }

    /**
     * Same caching rule as setArViewerListener: the fragment keeps its first non-null measure
     * listener.
     */
    fun setArViewerMeasureListener(listener: UBArViewerMeasureListener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            arViewerMeasureListener = listener
            if (fragment != null && fragment!!.arMeasureListener == null) {
                fragment!!.setArViewerMeasureListener(listener)
            }
        }
    }

    /**
     * Same caching rule: an existing fragment receives the listener only while its own figure
     * listener is null.
     */
    fun setFigureStateListener(listener: Figure.OnFigureStateListener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            figureStateListener = listener
            if (fragment != null && fragment!!.mFigureStateListener == null) {
                fragment!!.setFigureStateListener(listener)
            }
        }
    }

    /**
     * Shows or hides the fragment's loading dialog; nothing happens before the fragment exists.
     */
    fun setLoadingProgress(isShow: Boolean) {
        if (isShow) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fragment?.showLoadingDialog()
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fragment?.dismissLoadingDialog()
            }
        }
    }

    /**
     * The vibration runs before the fragment check, so it fires even when there is no fragment to
     * measure with.
     */
    fun setMeasure() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Utils.startVibrateOnce(context, 100)
            if (fragment != null) {
                fragment!!.setMeasure()
            }
        }
    }

    /**
     * The auto-scale flag is cached with the listener, but an existing fragment receives both only
     * while it has no measure listener.
     */
    fun setMeasureStateListener(listener: MeasureNode.UBMeasureStateListener, autoScaleEnable: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            measureStateListener = listener
            rulerAutoScale = autoScaleEnable
            if (fragment != null && fragment!!.measureStateListener == null) {
                fragment!!.setMeasureStateListener(listener)
                fragment!!.setRulerAutoScaleEnable(autoScaleEnable)
            }
        }
    }

    fun setPlaneDot(enable: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fragment?.setPlaneDot(enable)
        }
    }

    fun setShadowDirection(x: Float, y: Float, z: Float) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fragment?.setShadowDirection(x, y, z)
        }
    }

    fun setShadowEnable(enable: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fragment?.setShadowEnable(enable)
        }
    }

    fun showSelectionMode(enable: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (fragment != null) {
                fragment!!.showFigureSelectMode(enable)
            }
        }
    }

    /**
     * Plane dots are hidden while the ruler is active; stopARRuler turns ruler updates off and
     * shows them again.
     */
    fun startARRuler() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fragment?.setRulerSceneUpdateListener(true)
            setPlaneDot(false)
        }
    }

    fun stopARRuler() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fragment?.setRulerSceneUpdateListener(false)
            setPlaneDot(true)
        }
    }

    /**
     * Returns null below API N or before the fragment is found.
     */
    fun takeScreenShot(): Bitmap? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (fragment != null) {
                return fragment!!.takeScreenshot()
            }
        }
        return null
    }

    // ArViewer Fragment
    private var fragment: UBArFragment? = null

    /**
     * Callbacks registered through setArViewerMeasureListener and passed on to the fragment for
     * measure-state and hit-test results.
     */
    interface UBArViewerMeasureListener {
        fun onChangedMeasureState(measureState: MEASURE_STATE)
        fun onFindHitResult()
        fun onNotFindHitResult()
    }
}
