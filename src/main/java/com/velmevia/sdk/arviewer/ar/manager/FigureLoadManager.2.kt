package com.velmevia.sdk.arviewer.ar.manager

import futures.FutureCanceller

import android.content.Context
import android.net.Uri

import com.google.android.gms.internal.measurement.t0_2
import com.google.ar.sceneform.rendering.ModelRenderable
import com.velmevia.sdk.arviewer.R
import com.velmevia.sdk.arviewer.ar.behavior.FutureErrorHandler
import com.velmevia.sdk.arviewer.ar.listener.OnLoadListener
import com.velmevia.sdk.arviewer.ar.node.Figure
import com.velmevia.sdk.arviewer.common.UBEnums.ErrorCode
import com.velmevia.sdk.arviewer.common.UBEnums.FIGURE_LOAD_MANAGER_STATUS
import com.velmevia.sdk.arviewer.model.network.AssetInfo
import com.velmevia.sdk.arviewer.model.network.MaterialInfo
import com.velmevia.sdk.arviewer.util.FileStorageUtil

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.CompletableFuture
import java.util.function.Function

/**
 * Downloads a model file, builds a Sceneform ModelRenderable from it, and reports progress and
 * per-figure results to the OnLoadListener. processChecker reports the totals.
 */
class FigureLoadManager(context: Context) : BaseLoadManager(context) {
    private var onLoadListener: OnLoadListener? = null
    private var contentsBaseUrl = "https://contents.example/"
    private val pendingTasks = ArrayList<CompletableFuture<Void>>()
    private var status: FIGURE_LOAD_MANAGER_STATUS = FIGURE_LOAD_MANAGER_STATUS.NONE
    private var showAlert = true
    /**
     * The total passed on is successes plus failures. For example, 3 loaded and 1 failed gives 4.
     */
    private var processChecker: ProcessChecker<Figure> = ProcessChecker<Figure>(context) { renderables, successCount, failCount ->
        onLoadListener?.onFinally(renderables, successCount + failCount, successCount, failCount)
    }

    /**
     * Each tracked future is cancelled, then the list is emptied so a later call starts from
     * nothing.
     */
    override fun cancelAll() {
        for (future in pendingTasks) {
            if (future != null) {
                FutureCanceller.cancel(future)
            }
        }
        pendingTasks.clear()
    }

    private fun loadRenderable(assetUUID: String, selectedStyleId: String?, planed: Boolean, fileUri: Uri) {
        val renderableFuture = ModelRenderable.builder()
            .setSource(context, fileUri)
            .build()
        // The consumer runs only when the build succeeds. A failed build skips it and reaches the
        // handler below.
        val acceptFuture = renderableFuture.thenAccept(LoadRenderableConsumer(this, assetUUID, selectedStyleId, planed))
        // On a failed build the downloaded file is discarded and the task counted as failed
        FutureErrorHandler.exceptionally(acceptFuture, Function {
            FileStorageUtil.removeFile(context, assetUUID)
            processChecker.fail()
            onLoadListener?.onLoadFail(assetUUID, ErrorCode.RENDERABLE_BUILD.code, ErrorCode.RENDERABLE_BUILD.description)
            if (showAlert) {
                ToastManager.show(context, R.string.error_fail_loading)
            }
            null
        })
    }

    fun loadFigure(assetInfo: AssetInfo, selectedStyleId: String? = null, planed: Boolean = true): FigureLoadManager {
        // When the checker blocks, the request is dropped without any listener callback.
        if (processChecker.isBlock()) {
            return this
        }
        if (assetInfo.asset_uuid == null) {
            // There is no uuid to report, so the literal "Null" is passed as the id.
            onLoadListener?.onLoadFail("Null", ErrorCode.ASSET_UUID_NULL.code, ErrorCode.ASSET_UUID_NULL.description)
            return this
        }

        var sfbFormat: AssetInfo.AssetFormat? = null
        // The loop does not break, so if several formats are "sfb" the last one is used.
        for (assetFormat in assetInfo.asset_formats) {
            if (assetFormat.format == "sfb") {
                sfbFormat = assetFormat
            }
        }
        // This covers both a missing sfb format and an sfb format without a signed URL. Either way
        // no task is started.
        if (sfbFormat?.signed_url == null) {
            onLoadListener?.onLoadFail(assetInfo.asset_uuid!!, ErrorCode.ASSET_FORMAT_SIGNED_URL_NULL.code, ErrorCode.ASSET_FORMAT_SIGNED_URL_NULL.description)
            return this
        }
        // The task is registered before the download begins.
        processChecker.startTask(t0_2.x(assetInfo.asset_uuid!!))

        FigureDownloadManager.getInstance(context)
            .download(assetInfo.asset_uuid!!, sfbFormat!!)
            .setOnDownloadStatusListener(AssetInfoDownloadListener(this, selectedStyleId, planed, assetInfo))
        return this
    }

    fun loadFigure(assetUUID: String, selectedStyleId: String? = null, planed: Boolean = true): FigureLoadManager {
        if (processChecker.isBlock()) {
            return this
        }
        processChecker.startTask(t0_2.x(assetUUID))

        FigureDownloadManager.getInstance(context)
            .download(assetUUID)
            .setOnDownloadStatusListener(UuidDownloadListener(this, selectedStyleId, planed))
        return this
    }

    /**
     * All uuids are registered in one call and downloaded together. The same planed value applies
     * to each, and no style id is passed.
     */
    fun loadFigure(assetUUIDs: ArrayList<String>, planed: Boolean = true): FigureLoadManager {
        if (processChecker.isBlock()) {
            return this
        }
        processChecker.startTask(assetUUIDs)
        FigureDownloadManager.getInstance(context).download(assetUUIDs)
            .setOnDownloadStatusListener(UuidListDownloadListener(this, planed))
        return this
    }

    /**
     * An empty uuid is ignored. Otherwise only the entry in the shared cachedAssetInfos map is
     * removed.
     */
    fun removeFigure(assetUUID: String) {
        if (assetUUID == "") return
        cachedAssetInfos.remove(assetUUID)
    }

    fun setAlertShow(show: Boolean): FigureLoadManager {
        showAlert = show
        return this
    }

    fun setOnLoadListener(onLoadListener: OnLoadListener) {
        this.onLoadListener = onLoadListener
    }

    // A finished download counts as a third of the task's progress
    internal fun onDownloadStarted(assetUUID: String) {
        // 33 matches the top of the scale onDownloadProgress uses.
        val wholePercent = 33
        processChecker.setPercentPerTask(assetUUID, wholePercent)
        onLoadListener?.onLoadProgress(assetUUID, wholePercent, processChecker.getWholePercent())
    }

    internal fun onDownloadComplete(assetUUID: String, selectedStyleId: String?, planed: Boolean) {
        val fileUri = FileStorageUtil.getFileUri(context, assetUUID)
        loadRenderable(assetUUID, selectedStyleId, planed, fileUri)
    }

    internal fun onDownloadCompleteFallback(
        assetUUID: String, selectedStyleId: String?, planed: Boolean
    ) {
        val fileUri = FileStorageUtil.getFileUri(context, assetUUID)
        loadRenderable(assetUUID, selectedStyleId, planed, fileUri)
    }

    internal fun onDownloadFailed(assetUUID: String, code: Int, description: String) {
        onLoadListener?.onLoadFail(assetUUID, code, description)
        processChecker.fail()
        if (showAlert) ToastManager.show(context, R.string.error_fail_loading)
    }

    // Download progress fills the first third of the task's progress
    internal fun onDownloadProgress(progress: Int, assetUUID: String) {
        // Integer truncation maps 100 to 33 and 50 to 16.
        val wholePercent = (progress.toFloat() / 3).toInt()
        processChecker.setPercentPerTask(assetUUID, wholePercent)
        onLoadListener?.onLoadProgress(assetUUID, wholePercent, processChecker.getWholePercent())
    }

    companion object {
        private var sInstance: FigureLoadManager? = null
        /**
         * These maps live in the companion, so every instance shares them.
         */
        var cachedAssetInfos = HashMap<String, AssetInfo>()
        var cachedMaterialInfos = HashMap<String, MaterialInfo>()

        fun getInstance(context: Context): FigureLoadManager {
            // The second check inside the lock stops two threads from both creating an instance.
            return sInstance ?: synchronized(this) {
                sInstance ?: FigureLoadManager(context).also { sInstance = it }
            }
        }

        /**
         * contentsBaseUrl is applied only when this call creates the instance. An existing
         * instance keeps its URL.
         */
        fun getInstance(context: Context, contentsBaseUrl: String): FigureLoadManager {
            return sInstance ?: synchronized(this) {
                sInstance ?: FigureLoadManager(context).also {
                    it.contentsBaseUrl = contentsBaseUrl
                    sInstance = it
                }
            }
        }
    }
}
