package com.velmevia.sdk.arviewer.ar.manager

import android.content.Context
import com.google.gson.Gson
import com.velmevia.sdk.arviewer.R
import com.velmevia.sdk.arviewer.ar.listener.OnDownloadListener
import com.velmevia.sdk.arviewer.ar.listener.OnLoadListener
import com.velmevia.sdk.arviewer.model.network.AssetInfo
import com.velmevia.sdk.arviewer.model.network.UBAssetInfo
import com.velmevia.sdk.arviewer.util.FileStorageUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FigureLoadManager(val context: Context) {
    private var onLoadListener: OnLoadListener? = null
    private val processChecker = ProcessChecker()
    private var contentsBaseUrl: String? = null
    private var showAlert: Boolean = false

    inner class DownloadListener(
        private val contentsBase: String,
        private val showAlertFlag: Boolean
    ) : OnDownloadListener {
        
        private fun loadRenderableFor(assetUUID: String) {
            // Rendering is posted to the main thread because the download callbacks and API
            // callbacks may arrive elsewhere.
            GlobalScope.launch(Dispatchers.Main) {
                loadRenderable(assetUUID, null, contentsBase, FileStorageUtil.getFileUri(context, assetUUID))
            }
        }

        override fun onDownload(assetUUID: String) {
            // Progress is posted separately, so it may be reported after the asset-info lookup
            // below has started.
            GlobalScope.launch(Dispatchers.Main) {
                // the finished download counts as the first of three loading steps
                val percent = (100 / 3f).toInt()
                processChecker.setPercentPerTask(assetUUID, percent)
                onLoadListener?.onLoadProgress(assetUUID, percent, processChecker.getWholePercent())
            }
            // A cached UUID skips the asset-info request and goes straight to rendering.
            if (cachedAssetInfos.containsKey(assetUUID)) {
                loadRenderableFor(assetUUID)
            } else {
                AssetApiManager.Builder(context).getAssetInfo(assetUUID).apply {
                    onSuccess { response ->
                        val ubAssetInfo = Gson().fromJson(response, UBAssetInfo::class.java)
                        val assetInfo = Gson().fromJson(response, AssetInfo::class.java).apply {
                            ubAssetInfo.default_thumbnail_path =
                                this@FigureLoadManager.contentsBaseUrl + asset_styles[0].thumbnail_path
                            for (assetStyle in ubAssetInfo.asset_styles) {
                                assetStyle.color_chip_path?.let { colorChipPath ->
                                    assetStyle.color_chip_path = this@FigureLoadManager.contentsBaseUrl + colorChipPath
                                }
                            }
                            // Inside apply, the bare names refer to the AssetInfo being built, so
                            // the manager's own URL needs the qualified this.
                            contentsBaseUrl = this@FigureLoadManager.contentsBaseUrl
                            this.ubAssetInfo = ubAssetInfo
                        }
                        // Cached before rendering so later downloads of this UUID take the cached
                        // path.
                        cachedAssetInfos[assetUUID] = assetInfo
                        loadRenderableFor(assetUUID)
                    }
                    onFailure {
                        processChecker.fail()
                    }
                }
            }
        }

        override fun onDownloadFail(assetUUID: String, reason_code: Int, errorMsg: String) {
            GlobalScope.launch(Dispatchers.Main) {
                onLoadListener?.onLoadFail(errorMsg, reason_code, errorMsg)
                processChecker.fail()
                if (showAlert) {
                    ToastManager.show(context, R.string.error_fail_loading)
                }
            }
        }

        /**
         * Batch completion is ignored; each asset is handled through its own callbacks.
         */
        override fun onFinally(assetUUIDs: ArrayList<String>, reason_code: Int, total: Int, succeeded: Int) = Unit

        override fun onDownloadProgress(assetUUID: String, loadedCount: Int, totalCount: Int) {
            GlobalScope.launch(Dispatchers.Main) {
                // Download progress fills only the first third of the bar, so a loadedCount of 60
                // reports 20.
                val percent = (loadedCount / 3f).toInt()
                processChecker.setPercentPerTask(assetUUID, percent)
                onLoadListener?.onLoadProgress(
                    assetUUID,
                    percent,
                    processChecker.getWholePercent()
                )
            }
        }
    }

    companion object {
        /**
         * Shared by every FigureLoadManager instance, so asset info fetched once is reused for the
         * same UUID from any manager.
         */
        val cachedAssetInfos: MutableMap<String, AssetInfo> = HashMap()
    }
}
