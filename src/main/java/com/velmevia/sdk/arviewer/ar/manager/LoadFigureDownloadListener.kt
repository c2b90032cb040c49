/*
 * Relays asset-download events to FigureLoadManager, handing each one to a coroutine launched on
 * Dispatchers.Main before the manager is called. A finished download is reported to the manager as
 * started and then passed to its fallback completion with a null style and the planed flag given
 * at construction. Failures and progress go straight to the matching manager methods, with the
 * arguments reordered to fit their signatures.
 */
package com.velmevia.sdk.arviewer.ar.manager

import com.velmevia.sdk.arviewer.ar.listener.OnDownloadListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LoadFigureDownloadListener(
    private val manager: FigureLoadManager,
    private val planed: Boolean,
) : OnDownloadListener {
    override fun onDownload(assetUUID: String) {
        // Whatever thread raises this event, the manager is only reached from the main dispatcher.
        GlobalScope.launch(Dispatchers.Main) {
            handleDownload(assetUUID)
        }
    }

    override fun onDownloadFail(assetUUID: String, errorCode: Int, errorMsg: String) {
        GlobalScope.launch(Dispatchers.Main) {
            handleDownloadFail(assetUUID, errorMsg, errorCode)
        }
    }

    override fun onDownloadProgress(assetUUID: String, progress: Int, total: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            handleDownloadProgress(progress, assetUUID)
        }
    }

    override fun onFinally(assetUUIDs: ArrayList<String>, totalCount: Int, successCount: Int, failCount: Int) {

    }

    // Each asset of the list takes FigureLoadManager's own steps; none of them has a style chosen.
    private fun handleDownload(assetUUID: String) {
        // Both manager calls run in one coroutine, so the manager always sees the start before the
        // fallback completion.
        manager.onDownloadStarted(assetUUID)
        manager.onDownloadCompleteFallback(assetUUID, null, planed)
    }

    private fun handleDownloadFail(assetUUID: String, errorMsg: String, errorCode: Int) =
        manager.onDownloadFailed(assetUUID, errorCode, errorMsg)

    private fun handleDownloadProgress(progress: Int, assetUUID: String) =
        manager.onDownloadProgress(progress, assetUUID)

}
