/*
 * Keeps one process-wide instance that builds the Behavior for a given BehaviorMode. init must run
 * before create, because create dereferences the stored fragment with !! and throws
 * NullPointerException otherwise. The fragment also serves as the figure state listener passed to
 * most behaviors.
 */
package com.velmevia.sdk.arviewer.ar.manager

import android.content.Context
import com.velmevia.sdk.arviewer.ar.UBArFragment
import com.velmevia.sdk.arviewer.ar.behavior.Behavior
import com.velmevia.sdk.arviewer.ar.behavior.CoveringBehavior
import com.velmevia.sdk.arviewer.ar.behavior.MeasureBehavior
import com.velmevia.sdk.arviewer.ar.behavior.OriginalBehavior
import com.velmevia.sdk.arviewer.ar.behavior.RulerBehavior
import com.velmevia.sdk.arviewer.ar.behavior.ViewRenderableBehavior
import com.velmevia.sdk.arviewer.ar.behavior.ViewRenderableVectorBehavior
import com.velmevia.sdk.arviewer.ar.node.Figure.OnFigureStateListener
import com.velmevia.sdk.arviewer.common.UBEnums.BehaviorMode

/**
 * @suppress
 */
class BehaviorManager(context: Context) {
    var ubArFragment: UBArFragment? = null
    var figureStateListener: OnFigureStateListener? = null

    companion object {
        private var instance: BehaviorManager? = null

        fun getInstance(context: Context): BehaviorManager {
            // Double-checked creation: the lock is taken only while no instance exists, and later
            // calls return the existing instance and ignore their context.
            return instance ?: synchronized(this) {
                instance ?: BehaviorManager(context).also {
                    instance = it
                }
            }
        }
    }

    fun init(ubArFragment: UBArFragment): BehaviorManager {
        this.ubArFragment = ubArFragment
        this.figureStateListener = ubArFragment

        return this
    }

    fun create(onBoardingMode: BehaviorMode): Behavior {
        return when (onBoardingMode) {
            BehaviorMode.ORIGINAL -> OriginalBehavior(ubArFragment!!, figureStateListener)
            BehaviorMode.VIEWRENDERABLE_RETICLE -> ViewRenderableBehavior(ubArFragment!!, figureStateListener)
            BehaviorMode.VIEWRENDERABLE_VECTOR_RETICLE -> ViewRenderableVectorBehavior(ubArFragment!!, figureStateListener)
            // Ruler and measure modes get no figure state listener.
            BehaviorMode.RULER -> RulerBehavior(ubArFragment!!)
            BehaviorMode.MEASURE -> MeasureBehavior(ubArFragment!!)
            BehaviorMode.COVER -> CoveringBehavior(ubArFragment!!, figureStateListener)
            else -> ViewRenderableVectorBehavior(ubArFragment!!, figureStateListener)
        }
    }
}
