/*
 * Wraps the cached material info in a CoveringFigure and counts it as a success at 100 percent. It
 * then sends progress and the finished figure to the optional load listener.
 */
package com.velmevia.sdk.arviewer.ar.manager

import com.velmevia.sdk.arviewer.ar.node.extension.CoveringFigure

fun publishMaterialFigure(manager: FigureLoadManager, materialId: String) {
    val figure = CoveringFigure(FigureLoadManager.cachedMaterialInfos[materialId])
    manager.processChecker.success(figure)
    manager.processChecker.setPercentPerTask(materialId, 100)
    manager.onLoadListener?.onLoadProgress(
        materialId,
        100,
        manager.processChecker.wholePercent
    )
    manager.onLoadListener?.onLoad(figure)
}
