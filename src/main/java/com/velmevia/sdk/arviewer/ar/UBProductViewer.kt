/*
 * A FrameLayout that hosts a UBSceneView with a ring-shaped progress overlay, and passes
 * lifecycle, figure, style and size calls on to that scene view. setupView inflates the layout,
 * finds the child views and turns XML attributes into a UBproductViewerAttr for the scene view.
 * The overlay is shown by setProgress while a figure loads and hidden again by attachFigure.
 * startProductViewer must come before attachFigure, because UBSceneView.loadFigure refuses to load
 * until the scene is running. The companion isSupported checks ARCore availability, the Android
 * version and the OpenGL ES version, and reports the result through a callback.
 */
package com.velmevia.sdk.arviewer.ar

import android.app.ActivityManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.ar.core.ArCoreApk
import com.velmevia.sdk.arviewer.R
import com.velmevia.sdk.arviewer.ar.node.Figure
import com.velmevia.sdk.arviewer.common.Const
import com.velmevia.sdk.arviewer.model.UBproductViewerAttr
import com.velmevia.sdk.arviewer.ui.view.progress.Ring
import com.velmevia.sdk.arviewer.ui.view.progress.RingProgress

class UBProductViewer : FrameLayout {

    /**
     * This stays null below Android N because setupView never runs there, so every forwarding
     * method below turns into a no-op through its safe calls.
     */
    private var sceneView: UBSceneView? = null

    private var ringProgressLayout: ConstraintLayout? = null
    private var tvProgress: TextView? = null
    private var rpProgress: RingProgress? = null
    /**
     * These defaults match the fallbacks in setupView and are replaced only when XML attributes
     * are present.
     */
    private var progressColor = Color.rgb(0, 0, 0)
    private var progressBgColor = Color.rgb(236, 236, 236)

    /**
     * Below Android N no child views are inflated, so the viewer stays an empty FrameLayout.
     */
    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setupView(attr)
        }
    }

    constructor(context: Context, attr: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attr,
        defStyleAttr
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setupView(attr)
        }
    }

    /**
     * XML attributes take precedence, and prodViewerAttr is applied only when attr is null; both
     * constructors pass only attr.
     */
    private fun setupView(attr: AttributeSet? = null, prodViewerAttr: UBproductViewerAttr? = null) {
        // The view is inflated with attachToRoot false so that it can get a generated id before it
        // is added as a child.
        LayoutInflater.from(context).inflate(R.layout.module_product_viewer, this, false).let {
            it.id = View.generateViewId()
            addView(it)

            // The cast throws ClassCastException if sv_scene in the layout is not a UBSceneView.
            sceneView = it.findViewById<View>(R.id.sv_scene) as UBSceneView
            ringProgressLayout = it.findViewById(R.id.fl_ring_progress)
            tvProgress = it.findViewById(R.id.tv_progress)
            rpProgress = it.findViewById(R.id.rp_progress)

            attr?.let {
                val typedArray = context.obtainStyledAttributes(it, R.styleable.UBProductviewer)
                with(typedArray) {
                    // Defaults are zoom disabled, a minimum figure size of 0.2 and a scale range
                    // from 0.3 to 2.
                    val enableZoom =
                        getBoolean(R.styleable.UBProductviewer_ub_enableZoom, false)
                    val figureDefaultSize =
                        getFloat(R.styleable.UBProductviewer_ub_minSize, 0.2f)
                    val maxScale =
                        getFloat(R.styleable.UBProductviewer_ub_maxScale, 2f)
                    val minScale =
                        getFloat(R.styleable.UBProductviewer_ub_minScale, 0.3f)
                    val backgroundColor =
                        getColor(
                            R.styleable.UBProductviewer_ub_backgroundColor,
                            Color.GRAY
                        )
                    progressColor =
                        getColor(
                            R.styleable.UBProductviewer_ub_progressColor,
                            Color.rgb(0, 0, 0)
                        )
                    progressBgColor =
                        getColor(
                            R.styleable.UBProductviewer_ub_progressBgColor,
                            Color.rgb(236, 236, 236)
                        )
                    // The ring starts without a background, and the first setProgress call turns
                    // it on in progressBgColor.
                    rpProgress?.apply {
                        isDrawBg = false
                        ringWidthScale = 0.9f
                    }
                    sceneView?.setAttributesAfterViewCreated(
                        UBproductViewerAttr(
                            enableZoom,
                            maxScale,
                            minScale,
                            figureDefaultSize,
                            backgroundColor
                        )
                    )
                }
                typedArray.recycle()
            } ?: run {
                if (prodViewerAttr != null) {
                    sceneView?.setAttributesAfterViewCreated(prodViewerAttr)
                }
            }
        }
    }

    /**
     * The overlay is hidden before loading, and loadFigure only logs and returns if the scene is
     * not running or failed to start.
     */
    fun attachFigure(figure: Figure) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ringProgressLayout?.visibility = View.GONE
            sceneView?.setFigure(figure)
            sceneView?.loadFigure()
        }
    }

    fun finishProductViewer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sceneView?.finish()
        }
    }

    /**
     * Each dimension getter returns 0f when there is no scene view, no figure or no size; z is
     * reported as depth, y as height and x as width.
     */
    fun getProductDimensionDepth(): Float {
        return sceneView?.getFigure()?.getFigureSize()?.z ?: 0f
    }

    fun getProductDimensionHeight(): Float {
        return sceneView?.getFigure()?.getFigureSize()?.y ?: 0f
    }

    fun getProductDimensionWidth(): Float {
        return sceneView?.getFigure()?.getFigureSize()?.x ?: 0f
    }

    fun removeFigure() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sceneView?.removeFigure()
        }
    }

    fun setProductStyle(styleId: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sceneView?.setProductStyle(styleId)
        }
    }

    /**
     * This method has no API-level check; below N every view is null, so it does nothing there.
     */
    fun setProgress(progress: Int) {
        if (ringProgressLayout?.visibility != View.VISIBLE) {
            ringProgressLayout?.visibility = View.VISIBLE
        }
        tvProgress?.text = progress.toString()
        // A single Ring uses progressColor for both colours, and the label shows the raw number,
        // for example "42".
        val line = Ring(progress, "", "", progressColor, progressColor)
        rpProgress?.setData(listOf(line), 0)

        // The background is switched on only once, on the first call.
        if (rpProgress?.isDrawBg == false) rpProgress?.setDrawBg(
            true,
            progressBgColor
        )
    }

    fun startProductViewer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sceneView?.start()
        }
    }


    fun stopProductViewer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sceneView?.stop()
        }
    }

    companion object {

        private var supportRequestCount = 0
        /**
         * The result comes through onCompleted rather than a return value, because transient
         * ARCore answers are rechecked later.
         */
        fun isSupported(context: Context, onCompleted: (isSupported: Boolean) -> Unit) {
            var isSupported = true

            val availability = ArCoreApk.getInstance().checkAvailability(context)

            // Calls 1 to 3 with a transient result post a retry and return without calling back; a
            // 4th transient result in a row gives false.
            if (availability.isTransient) {
                // Availability is still being determined: retry later, at most 3 times
                Log.i("ARViewer", "ArCore Request Support.")
                supportRequestCount += 1
                if (supportRequestCount <= 3) {
                    // Handler() binds to the calling thread's Looper, so this method must be
                    // called on a thread that has one, such as the main thread.
                    Handler().postDelayed({
                        isSupported(context, onCompleted)
                    }, 500)
                    return
                } else {
                    Log.e("ARViewer", "ArCore Support Request Max")
                    isSupported = false
                }
            } else if (!availability.isTransient && !availability.isSupported) {
                Log.e("ARViewer", "ArCore is Not Supported")
                isSupported = false
            }

            // Each check only lowers the flag, so any single failure makes the final result false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Log.e("ARViewer", "Sceneform requires Android N or later")
                isSupported = false
            }

            val openGlVersionString: String =
                (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).deviceConfigurationInfo
                    .glEsVersion
            // glEsVersion is a decimal string that is parsed and compared with
            // Const.MIN_OPENGL_VERSION.
            if (openGlVersionString.toDouble() < Const.MIN_OPENGL_VERSION) {
                Log.e("ARViewer", "Sceneform requires OpenGL ES 3.0 later")
                isSupported = false
            }


            onCompleted(isSupported)

            // The counter lives in the companion, so it is shared by all callers; resetting it
            // gives the next check three fresh retries.
            supportRequestCount = 0
        }
    }
}
