/*
 * Shows a plane-placement guide driven by the START, FIND, TAP and NONE states of setViewMode. The
 * first FIND launches two main-thread coroutines that run until detach: one slides the find guide
 * in, the other alternates its text every guideDelay. Both read shared flags that TAP and NONE set
 * to silence them and that FIND clears. TAP shows the tap text later through a java.util.Timer,
 * NONE fades the guide out, and button clicks are forwarded to the registered lambdas.
 */
package com.velmevia.sdk.arviewer.ui.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.velmevia.sdk.arviewer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Timer
import java.util.TimerTask

class UBPlaneGuideView(context: Context): FrameLayout(context), View.OnClickListener {

    /**
     * START changes only the stored mode; the other states also change visibility, timers and
     * text.
     */
    enum class PLANE_MODE {
        START,
        FIND,
        TAP,
        NONE
    }

    private var onCancelListener: (() -> Unit)? = null
    private var onCheckListener: (() -> Unit)? = null

    /**
     * Recreated in startGuideTimer whenever cancelGuideTimer has nulled it, because a cancelled
     * java.util.Timer cannot schedule again.
     */
    private var guideTimer: Timer? = null
    private var guideTimerTask: TimerTask? = null
    var root: View = LayoutInflater.from(context).inflate(R.layout.layout_plane_guide, null, false)
    /**
     * Each job is launched at most once, on the first FIND; later FIND calls reuse the running
     * loop by resetting the flags it reads.
     */
    private var startJob: Job? = null
    private var findJob: Job? = null


    //region Data
    var mode: PLANE_MODE = PLANE_MODE.START
        private set
    /**
     * TAP sets it and nothing clears it, so every later FIND waits at least about guideDelay
     * before the find guide appears.
     */
    private var planeDetectOnce = false
    /**
     * While true, the first loop will not show the find guide; FIND clears it, and TAP and NONE
     * set it.
     */
    private var findGuideShown = false
    private var blockTextChangeJobCode = false
    private var startTime: Long = 0
    /**
     * Milliseconds still owed toward guideDelay when a check finds too little time has passed; TAP
     * and NONE reset it to 0.
     */
    private var remainingTime: Long = 0
    /**
     * In milliseconds; used as the text toggle period, the tap-guide timer delay and the minimum
     * wait before the find guide.
     */
    private val guideDelay: Long = 1000
    /**
     * Both coroutine loops check this, so setting it false in onDetachedFromWindow ends each of
     * them after its current delay.
     */
    private var runThread = true
    var isAttached = false
    //endregion


    //region Views
    private var checkButton: ImageButton? = null
    private var cancelButton: ImageButton? = null
    private var lottieGuide: LottieAnimationView? = null
    private var guideTextView:  TextView? = null
    private var guideLayout: FrameLayout? = null
    //endregion


    //region Init
    init {
        checkButton = root.findViewById(R.id.ib_check)
        cancelButton = root.findViewById(R.id.ib_cancel)
        lottieGuide = root.findViewById(R.id.lottie_guide)
        guideTextView = root.findViewById(R.id.tv_guide)
        guideLayout = root.findViewById(R.id.cl_guide_wrapper)

        root.findViewById<ImageButton>(R.id.ib_cancel)!!.setOnClickListener(this)
        root.findViewById<ImageButton>(R.id.ib_check)!!.setOnClickListener(this)

        addView(root)
    }

    //endregion

    //region Public

    fun setOnCancelClickListener(listener: () -> Unit) {
        onCancelListener = listener
    }
    fun setOnCheckClickListener(listener: () -> Unit) {
        onCheckListener = listener
    }

    fun setViewMode(viewMode: PLANE_MODE
    ) {
        // A repeated FIND returns early, so startTime is not reset and the guide is not faded out
        // again.
        if (mode == PLANE_MODE.FIND && viewMode == PLANE_MODE.FIND) {
            return
        }

        mode = viewMode

        when(viewMode) {
            PLANE_MODE.START -> {

            }
            PLANE_MODE.FIND -> {
                startTime = System.currentTimeMillis()

                findGuideShown = false
                blockTextChangeJobCode = false

                // Stops any pending tap guide so its text and slide-in cannot land after the
                // switch back to FIND.
                cancelGuideTimer()
                fadeOutGuide()

                lottieGuide?.visibility = View.INVISIBLE
                checkButton?.visibility = View.GONE
                cancelButton?.visibility = View.GONE


                if (startJob == null) {
                    startJob = GlobalScope.launch(Dispatchers.Main) {
                        while(runThread) {
                            delay(200)

                            if (!findGuideShown) {
                                // After a plane has been detected once, the guide waits until at
                                // least guideDelay has passed since startTime. Example: FIND at
                                // t=0 with remainingTime 0 gives a 200 ms tick, then a 1000 ms
                                // wait, so elapsed is 1200 and the guide shows; a shorter elapsed
                                // waits out the rest, and if it is still short, the remainder is
                                // stored and polling continues.
                                if (planeDetectOnce) {
                                    delay(guideDelay - remainingTime)

                                    val elapsed = System.currentTimeMillis() - startTime
                                    if (elapsed < guideDelay) {
                                        delay(guideDelay - elapsed)

                                        val elapsedAfterDelay = System.currentTimeMillis() - startTime
                                        if (elapsedAfterDelay < guideDelay) {
                                            remainingTime = guideDelay - elapsedAfterDelay
                                            continue
                                        }
                                    }
                                }

                                if (lottieGuide?.visibility == View.INVISIBLE && !findGuideShown) {
                                    lottieGuide?.visibility = View.VISIBLE
                                    guideTextView?.setText(R.string.ar_guide_find_plane_1)
                                    slideGuideIn()
                                }

                                findGuideShown = true
                            }
                        }
                    }
                }

                if (findJob == null) {
                    findJob = GlobalScope.launch(Dispatchers.Main) {
                        var toggle = true
                        // The first text change comes guideDelay after the first FIND; from then
                        // on the text alternates between find_plane_2 and find_plane_1 each
                        // period, holding while blockTextChangeJobCode is true.
                        if (runThread) {
                            delay(guideDelay)

                            while(true) {
                                if (!blockTextChangeJobCode) {
                                    if (toggle) {
                                        guideTextView?.setText(R.string.ar_guide_find_plane_2)
                                        toggle = false
                                    } else {
                                        guideTextView?.setText(R.string.ar_guide_find_plane_1)
                                        toggle = true
                                    }
                                }

                                if (runThread) {
                                    delay(guideDelay)
                                } else {
                                    break
                                }
                            }
                        }
                    }
                }
            }
            PLANE_MODE.TAP -> {
                remainingTime = 0
                // findGuideShown and blockTextChangeJobCode silence both FIND loops while the tap
                // guide is pending.
                planeDetectOnce = true
                findGuideShown = true
                blockTextChangeJobCode = true

                cancelButton?.visibility = View.GONE

                // Cancelling before starting leaves at most one pending tap-guide task, and the
                // timer is freshly created.
                cancelGuideTimer()
                startGuideTimer()

                lottieGuide?.visibility = View.INVISIBLE
                checkButton?.visibility = View.GONE
            }
            PLANE_MODE.NONE -> {
                // Silences both loops the same way TAP does, but fades the guide out with no
                // follow-up timer and leaves planeDetectOnce unchanged.
                remainingTime = 0
                findGuideShown = true
                blockTextChangeJobCode = true

                cancelButton?.visibility = View.GONE

                cancelGuideTimer()
                fadeOutGuide()

                lottieGuide?.visibility = View.INVISIBLE
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        runThread = false
        isAttached = false
    }

    //endregion

    //region Private
    private fun fadeOutGuide() {
        // Fades the guide over 200 ms and then makes it INVISIBLE, so it stays hidden until
        // slideGuideIn shows it again.
        ObjectAnimator.ofFloat(guideLayout, View.ALPHA, 1f, 0f).apply {
            duration = 200
            setAutoCancel(true)
            addListener(object : Animator.AnimatorListener {

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    guideLayout?.visibility = View.INVISIBLE
                }

                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationStart(animation: Animator) {}
            })
        }.start()
    }

    private fun slideGuideIn() {
        // Starts just below the bottom edge and ends with the guide's bottom 28 px above the check
        // button. Example: height 1000, guide 100 and button y 900 give a slide from 1100 to 772.
        val y: Float = height.toFloat() + guideLayout!!.height
        val finalY: Float = checkButton!!.y - 28 - guideLayout!!.height
        PropertyValuesHolder.ofFloat(View.Y, y, finalY).also { yFrame ->
            val alphaFrame = PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f)
            ObjectAnimator.ofPropertyValuesHolder(guideLayout, yFrame, alphaFrame).apply {
                duration = 200
                setAutoCancel(true)
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {}

                    override fun onAnimationStart(animation: Animator) {
                        guideLayout?.visibility = View.VISIBLE
                    }
                })
            }.start()
        }
    }
    private fun startGuideTimer() {
        if (guideTimer == null) {
            guideTimer = Timer()
            guideTimerTask = object : TimerTask() {
                // TimerTask runs on the timer's background thread, so the view work is posted to
                // the main dispatcher.
                override fun run() {
                    GlobalScope.launch(Dispatchers.Main) {
                        guideTextView?.setText(R.string.ar_guide_tap_plane)
                        slideGuideIn()
                    }
                }

            }
        }

        guideTimer?.schedule(guideTimerTask, guideDelay)
    }

    private fun cancelGuideTimer() {
        guideTimer?.cancel()
        guideTimer = null

        guideTimerTask?.cancel()
        guideTimerTask = null
    }
    //endregion

    //region Listeners

    override fun onClick(view: View?) {
        // Dispatches by view id; a null view or any other id does nothing.
        val id = view?.id
        when(id) {
            R.id.ib_cancel -> {
                onCancelListener?.invoke()
            }
            R.id.ib_check -> {
               onCheckListener?.invoke()
            }
        }
    }
    //endregion
}
