/*
 * Turns download callbacks into task objects run on the main thread through GlobalScope
 * coroutines, each reporting to the shared FigureLoadManager. A completed download first reports
 * start progress, then loads the renderable; the shared cachedAssetInfos map decides whether this
 * listener's info is stored first. Failures go to the failure task, and the final batch callback
 * does nothing.
 */
package com.velmevia.sdk.arviewer.ar.manager

import com.velmevia.sdk.arviewer.ar.listener.OnDownloadListener
import com.velmevia.sdk.arviewer.model.network.AssetInfo
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * OnDownloadListener の callback を FigureLoadManager に接続するためのクラス
 */
internal class FigureDownloadListener(
    private val manager: FigureLoadManager,
    private val selectedStyleId: String?,
    private val planed: Boolean,
    private val info: AssetInfo
) : OnDownloadListener {

    /**
     * percent is passed on as the progress task's percent; wholePercent is not used.
     */
    override fun onDownloadProgress(assetUUID: String, percent: Int, wholePercent: Int) {
        GlobalScope.launch(Dispatchers.Main) { OnDownloadProgressTask(manager, percent, assetUUID).run() }
    }

    override fun onDownload(assetUUID: String) {
        GlobalScope.launch(Dispatchers.Main) { OnDownloadStartTask(manager, assetUUID).run() }
        // An existing entry wins: when the UUID is already cached, this listener's info is not
        // written.
        if (FigureLoadManager.cachedAssetInfos.containsKey(assetUUID)) {
            GlobalScope.launch(Dispatchers.Main) { CachedRenderableLoadTask(manager, assetUUID, selectedStyleId, planed).run() }
        } else {
            // Written synchronously before the launch, so the map holds this info when the load
            // task runs.
            FigureLoadManager.cachedAssetInfos[assetUUID] = info
            GlobalScope.launch(Dispatchers.Main) { RenderableLoadTask(manager, assetUUID, selectedStyleId, planed).run() }
        }
    }

    override fun onDownloadFail(assetUUID: String, percent: Int, errMsg: String) {
        GlobalScope.launch(Dispatchers.Main) {
            OnDownloadFailedTask(manager, assetUUID, percent, errMsg).run()
        }
    }

    /**
     * Left empty: nothing happens when the whole batch ends.
     */
    override fun onFinally(assetUUIDs: ArrayList<String>, percent: Int, errCode: Int, cancelFlag: Int) {
    }
}
