/*
 * Scales the download percent to a third (50 gives 16, truncated), stores it per asset in
 * processChecker and reports it with the overall percent.
 */
package com.velmevia.sdk.arviewer.ar.manager

internal class OnDownloadProgressTask(
    private val manager: FigureLoadManager,
    private val percent: Int,
    private val assetUUID: String
) {
    fun run() {
        val taskPercent = (percent / 3f).toInt()
        manager.processChecker.setPercentPerTask(assetUUID, taskPercent)
        manager.onLoadListener?.onLoadProgress(
            assetUUID,
            taskPercent,
            manager.processChecker.wholePercent
        )
    }
}
