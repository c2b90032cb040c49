/*
 * Records a finished download as 33 percent for the asset (100 / 3f truncated), stores it in
 * processChecker and reports it with the overall percent.
 */
package com.velmevia.sdk.arviewer.ar.manager

internal class OnDownloadStartTask(
    private val manager : FigureLoadManager,
    private val assetUUID: String){
    fun run() {
        val percent = (100 / 3f).toInt()
        manager.processChecker.setPercentPerTask(assetUUID, percent)
        manager.onLoadListener?.onLoadProgress(
            assetUUID,
            percent,
            manager.processChecker.wholePercent
        )
    }

}
