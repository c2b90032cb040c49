/*
 * Base for placement behaviors, where subclasses handle each placement status callback. onReady
 * polls the fragment's onboarding queue and makes the polled figure both the fragment's selected
 * figure and this behavior's figure.
 */
package com.velmevia.sdk.arviewer.ar.behavior

import android.os.Build
import com.google.ar.core.Pose
import com.velmevia.sdk.arviewer.ar.UBArFragment
import com.velmevia.sdk.arviewer.ar.node.Figure

abstract class Behavior(val ubArFragment: UBArFragment) {

    var figure: Figure? = null

    enum class STATUS {
        NOT_PLANED, AMBIGUOUS, PLANED, FINISHED
    }

    abstract fun onNotPlaned(pose: Pose)
    abstract fun onAmbiguous(pose: Pose)
    abstract fun onPlaned(pose: Pose)
    abstract fun onFinished()

    /**
     * Takes the next queued figure, if any, and makes it the selected one.
     */
    open fun onReady() {
        // Below API 24 nothing is polled, so figure keeps its previous value.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val figure = ubArFragment.onBoardTaskQueue.poll()
            // A null poll result leaves both selections unchanged.
            figure?.let {
                ubArFragment.selectedFigure = it
                this.figure = it
            }

        }
    }

    open fun onCanceled() {}
}
