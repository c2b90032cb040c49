/*
 * Reports a failed download to the optional load listener and marks processChecker failed. It
 * shows an error toast only when manager.showAlert is set.
 */
package com.velmevia.sdk.arviewer.ar.manager

import com.velmevia.sdk.arviewer.R

internal class OnDownloadFailedTask(
    private val manager: FigureLoadManager,
    private val assetUUID: String,
    private val percent: Int,
    private val errMsg: String
) {

    fun run() {
        manager.onLoadListener?.onLoadFail(assetUUID, percent, errMsg)
        manager.processChecker.fail()
        if(manager.showAlert) ToastManager.show(manager.context, R.string.error_fail_loading)
    }
}
