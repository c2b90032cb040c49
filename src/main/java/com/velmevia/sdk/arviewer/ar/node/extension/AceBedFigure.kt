/*
 * A CombinedFigure over a caller-supplied list of combination data sets, which it hands to the
 * parent class, with frame and mattress setters that each take a renderable and a pose.
 */
package com.velmevia.sdk.arviewer.ar.node.extension

import android.content.Context
import com.google.ar.core.Pose
import com.google.ar.sceneform.rendering.ModelRenderable
import com.velmevia.sdk.arviewer.ar.node.base.CombinationDataSet

class AceBedFigure(
        val dataSetList: MutableList<CombinationDataSet> = mutableListOf()
) : CombinedFigure(dataSetList) {

    fun setFrameFigure(context: Context, modelRenderable: ModelRenderable, pose: Pose) {
    }


    fun setMattressFigure(modelRenderable: ModelRenderable, pose: Pose) {
    }
}
