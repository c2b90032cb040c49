/*
 * Loads 3D figures for an AR viewer from a uuid, a list of uuids or ready asset info. Each load
 * call first registers its uuids as tasks in processChecker, then asks FigureDownloadManager to
 * download the file and attaches a listener. That listener turns download events into progress,
 * where the download fills roughly the first third of a task. Once the file is stored, it builds a
 * Sceneform ModelRenderable from it and passes the result to RenderableConsumer. Failures and
 * progress go to onLoadListener, and processChecker's callback reports the overall outcome when
 * its tasks end.
 */
package com.velmevia.sdk.arviewer.ar.manager

import android.content.Context
import android.net.Uri

import com.google.ar.sceneform.rendering.ModelRenderable
import com.google.gson.Gson
import com.velmevia.sdk.arviewer.R
import com.velmevia.sdk.arviewer.ar.behavior.FutureErrorHandler
import com.velmevia.sdk.arviewer.ar.listener.OnDownloadListener
import com.velmevia.sdk.arviewer.ar.listener.OnLoadListener
import com.velmevia.sdk.arviewer.ar.node.Figure
import com.velmevia.sdk.arviewer.common.UBEnums.ErrorCode
import com.velmevia.sdk.arviewer.common.UBEnums.FIGURE_LOAD_MANAGER_STATUS
import com.velmevia.sdk.arviewer.model.network.AssetInfo
import com.velmevia.sdk.arviewer.model.network.MaterialInfo
import com.velmevia.sdk.arviewer.model.network.UBAssetInfo
import com.velmevia.sdk.arviewer.util.FileStorageUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.CompletableFuture
import java.util.function.Function

/**
 * Instances are normally shared through getInstance, and cached asset info lives in the companion,
 * so it outlives any one instance.
 */
class FigureLoadManager(context: Context) : BaseLoadManager(context) {
    internal var onLoadListener: OnLoadListener? = null
    internal var contentsBaseUrl = "https://contents.example/"
    /**
     * Futures that cancelAll cancels and then empties.
     */
    private val pendingTasks = ArrayList<CompletableFuture<Void>>()
    private var status: FIGURE_LOAD_MANAGER_STATUS = FIGURE_LOAD_MANAGER_STATUS.NONE
    /**
     * When true, every failure path also shows a toast; it is set through setAlertShow.
     */
    internal var showAlert = true
    /**
     * Invoked by processChecker with the counts of its finished tasks; the total passed on is
     * their sum, so 2 successes and 1 failure report 3.
     */
    internal var processChecker: ProcessChecker<Figure> = ProcessChecker<Figure>(context) { renderables, successCount, failCount ->
        onLoadListener?.onFinally(renderables, successCount + failCount, successCount, failCount)
    }

    // Listens to a download asked for by uuid alone: the asset info is fetched, or taken from the
    // cache, before the renderable is built.
    inner class DownloadListener(
        private val selectedStyleId: String?,
        private val planed: Boolean
    ) : OnDownloadListener {
        
        /**
         * Builds on the main dispatcher from the file the download stored under this uuid.
         */
        private fun loadRenderableFor(assetUUID: String) {
            GlobalScope.launch(Dispatchers.Main) {
                loadRenderable(assetUUID, selectedStyleId, planed, FileStorageUtil.getFileUri(context, assetUUID))
            }
        }

        override fun onDownload(assetUUID: String) {
            GlobalScope.launch(Dispatchers.Main) {
                // the finished download counts as the first of three loading steps
                val percent = (100 / 3f).toInt()
                // 100 / 3f is 33.33, truncated to 33.
                processChecker.setPercentPerTask(assetUUID, percent)
                onLoadListener?.onLoadProgress(assetUUID, percent, processChecker.wholePercent)
            }
            // A cached entry skips the asset info request, so a figure loaded before goes straight
            // to building.
            if (cachedAssetInfos.containsKey(assetUUID)) {
                loadRenderableFor(assetUUID)
            } else {
                AssetApiManager.Builder(context).getAssetInfo(assetUUID).apply {
                    onSuccess { response ->
                        val ubAssetInfo = Gson().fromJson(response, UBAssetInfo::class.java)
                        val assetInfo = Gson().fromJson(response, AssetInfo::class.java).apply {
                            // The thumbnail comes from the first style in AssetInfo's asset_styles
                            // and becomes an absolute path; with no styles it is an empty string.
                            ubAssetInfo.default_thumbnail_path =
                                asset_styles.firstOrNull()?.let { this@FigureLoadManager.contentsBaseUrl + it.thumbnail_path } ?: ""
                            for (assetStyle in ubAssetInfo.asset_styles) {
                                // Only non-null chip paths get the prefix, so a relative path
                                // "a/b.png" becomes contentsBaseUrl followed by "a/b.png".
                                assetStyle.color_chip_path?.let { colorChipPath ->
                                    assetStyle.color_chip_path = this@FigureLoadManager.contentsBaseUrl + colorChipPath
                                }
                            }
                            // Unqualified inside apply, this names AssetInfo's own property, which
                            // receives the manager's base url.
                            contentsBaseUrl = this@FigureLoadManager.contentsBaseUrl
                            this.ubAssetInfo = ubAssetInfo
                        }
                        // The entry is cached before the build starts, so a build failure leaves
                        // it in place until removeFigure drops it.
                        cachedAssetInfos[assetUUID] = assetInfo
                        loadRenderableFor(assetUUID)
                    }
                    onFailure {
                        // A failed info request takes the download failure path, so it fails the
                        // task and may show the toast.
                        onDownloadFail(assetUUID, ErrorCode.ASSET_INFO_INVALID.code, ErrorCode.ASSET_INFO_INVALID.description)
                    }
                }
            }
        }

        /**
         * Reports on the main dispatcher, then counts one failed task in processChecker.
         */
        override fun onDownloadFail(assetUUID: String, errorCode: Int, errorMsg: String) {
            GlobalScope.launch(Dispatchers.Main) {
                onLoadListener?.onLoadFail(assetUUID, errorCode, errorMsg)
                processChecker.fail()
                if (showAlert) {
                    ToastManager.show(context, R.string.error_fail_loading)
                }
            }
        }

        /**
         * Overall completion is reported through processChecker's callback, not here.
         */
        override fun onFinally(assetUUIDs: ArrayList<String>, totalCount: Int, successCount: Int, failCount: Int) = Unit

        /**
         * Each progress event overwrites the task's percent before the whole percent is read back.
         */
        override fun onDownloadProgress(assetUUID: String, downloadPercent: Int, wholePercent: Int) {
            GlobalScope.launch(Dispatchers.Main) {
                // Download progress fills only the first third of the bar, so a download at 60
                // percent reports 20.
                val percent = (downloadPercent / 3f).toInt()
                processChecker.setPercentPerTask(assetUUID, percent)
                onLoadListener?.onLoadProgress(
                    assetUUID,
                    percent,
                    processChecker.wholePercent
                )
            }
        }
    }

    override fun cancelAll() {
        for (future in pendingTasks) {
            if (future != null) {
                future.cancel(true)
            }
        }
        pendingTasks.clear()
    }

    /**
     * The build is asynchronous: on success RenderableConsumer receives the renderable with the
     * uuid, style and placement flag.
     */
    internal fun loadRenderable(assetUUID: String, selectedStyleId: String?, planed: Boolean, fileUri: Uri?) {
        val renderableFuture = ModelRenderable.builder()
            .setSource(context, fileUri)
            .build()
        val acceptFuture = renderableFuture.thenAccept(RenderableConsumer(this, assetUUID, selectedStyleId, planed))
        // On a failed build the downloaded file is discarded and the task counted as failed
        FutureErrorHandler.exceptionally(acceptFuture, Function {
            // Deleting the file means a later load of this uuid downloads it again.
            FileStorageUtil.removeFile(context, assetUUID)
            processChecker.fail()
            onLoadListener?.onLoadFail(assetUUID, ErrorCode.RENDERABLE_BUILD.code, ErrorCode.RENDERABLE_BUILD.description)
            if (showAlert) {
                ToastManager.show(context, R.string.error_fail_loading)
            }
            null
        })
    }

    /**
     * With asset info already in hand no info request is made; the call needs a uuid and an "sfb"
     * format with a signed url.
     */
    fun loadFigure(assetInfo: AssetInfo, selectedStyleId: String? = null, planed: Boolean = true): FigureLoadManager {
        if (processChecker.isBlock()) {
            return this
        }
        if (assetInfo.asset_uuid == null) {
            // With no uuid, "Null" stands in as the id, and no task is started, so processChecker
            // never counts this call.
            onLoadListener?.onLoadFail("Null", ErrorCode.ASSET_UUID_NULL.code, ErrorCode.ASSET_UUID_NULL.description)
            return this
        }

        var sfbFormat: AssetInfo.AssetFormat? = null
        // The last "sfb" entry wins if several are listed.
        for (assetFormat in assetInfo.asset_formats) {
            if (assetFormat.format == "sfb") {
                sfbFormat = assetFormat
            }
        }
        // This catches both a missing "sfb" entry and one without a signed url.
        if (sfbFormat?.signed_url == null) {
            onLoadListener?.onLoadFail(assetInfo.asset_uuid!!, ErrorCode.ASSET_FORMAT_SIGNED_URL_NULL.code, ErrorCode.ASSET_FORMAT_SIGNED_URL_NULL.description)
            return this
        }
        // The task starts only after the checks pass, so rejected calls never change
        // processChecker's counts.
        processChecker.startTask(arrayListOf(assetInfo.asset_uuid!!))

        FigureDownloadManager.getInstance(context)
            .download(assetInfo.asset_uuid!!, sfbFormat!!)
            .setOnDownloadStatusListener(FigureDownloadListener(this, selectedStyleId, planed, assetInfo))
        return this
    }

    /**
     * Only the uuid is known here, so DownloadListener fetches or reuses the asset info before
     * building.
     */
    fun loadFigure(assetUUID: String, selectedStyleId: String? = null, planed: Boolean = true): FigureLoadManager {
        if (processChecker.isBlock()) {
            return this
        }
        processChecker.startTask(arrayListOf(assetUUID))

        FigureDownloadManager.getInstance(context)
            .download(assetUUID)
            .setOnDownloadStatusListener(DownloadListener(selectedStyleId, planed))
        return this
    }

    /**
     * Each uuid becomes its own task in one processChecker batch.
     */
    fun loadFigure(assetUUIDs: ArrayList<String>, planed: Boolean = true): FigureLoadManager {
        if (processChecker.isBlock()) {
            return this
        }
        processChecker.startTask(assetUUIDs)
        FigureDownloadManager.getInstance(context).download(assetUUIDs)
            .setOnDownloadStatusListener(LoadFigureDownloadListener(this, planed))
        return this
    }

    /**
     * Only the cached asset info is dropped, so the next uuid-only load fetches it again; an empty
     * uuid is ignored.
     */
    fun removeFigure(assetUUID: String) {
        if (assetUUID == "") return
        cachedAssetInfos.remove(assetUUID)
    }

    /**
     * Returns the manager so calls can be chained, as the loadFigure overloads do.
     */
    fun setAlertShow(show: Boolean): FigureLoadManager {
        showAlert = show
        return this
    }

    fun setOnLoadListener(onLoadListener: OnLoadListener) {
        this.onLoadListener = onLoadListener
    }

    // A finished download counts as a third of the task's progress
    internal fun onDownloadStarted(assetUUID: String) {
        val percent = 33
        processChecker.setPercentPerTask(assetUUID, percent)
        onLoadListener?.onLoadProgress(assetUUID, percent, processChecker.wholePercent)
    }

    /**
     * Builds from the file stored under this uuid.
     */
    internal fun onDownloadComplete(assetUUID: String, selectedStyleId: String?, planed: Boolean) {
        val fileUri = FileStorageUtil.getFileUri(context, assetUUID)
        loadRenderable(assetUUID, selectedStyleId, planed, fileUri)
    }

    /**
     * Takes the same steps as onDownloadComplete.
     */
    internal fun onDownloadCompleteFallback(
        assetUUID: String, selectedStyleId: String?, planed: Boolean
    ) {
        val fileUri = FileStorageUtil.getFileUri(context, assetUUID)
        loadRenderable(assetUUID, selectedStyleId, planed, fileUri)
    }

    /**
     * Runs on the caller's thread, unlike DownloadListener.onDownloadFail, which posts to the main
     * dispatcher.
     */
    internal fun onDownloadFailed(assetUUID: String, code: Int, description: String) {
        onLoadListener?.onLoadFail(assetUUID, code, description)
        processChecker.fail()
        if (showAlert) ToastManager.show(context, R.string.error_fail_loading)
    }

    // Download progress fills the first third of the task's progress
    internal fun onDownloadProgress(progress: Int, assetUUID: String) {
        // A download at 90 percent reports 30.
        val percent = (progress.toFloat() / 3).toInt()
        processChecker.setPercentPerTask(assetUUID, percent)
        onLoadListener?.onLoadProgress(assetUUID, percent, processChecker.wholePercent)
    }

    /**
     * The listener of a caller that only needs to know when a load ends: onJsonLoad when the
     * figure is loaded, onJsonFail when it fails, onTextureLoad when a figure's style textures are
     * in (its task reaches 100). A caller that wants the figure itself also overrides onLoad.
     */
    interface OnFigureLoadListener : OnLoadListener {
        fun onJsonLoad()
        fun onJsonFail()
        fun onTextureLoad()

        override fun onLoad(figure: Figure) = onJsonLoad()

        override fun onLoadProgress(assetUuid: String, current: Int, max: Int) {
            // Only a value of exactly 100 triggers it, so steps that jump past or stop below 100
            // never call onTextureLoad.
            if (current == 100) onTextureLoad()
        }

        override fun onLoadFail(assetUuid: String, currentProgress: Int, failReason: String) = onJsonFail()

        /**
         * The batch summary is ignored by this listener.
         */
        override fun onFinally(failedList: ArrayList<Figure>, errCount: Int, downloadSuccessCount: Int, itemCount: Int) = Unit
    }

    companion object {
        private var sInstance: FigureLoadManager? = null
        /**
         * Keyed by asset uuid; filled by uuid-only loads and emptied entry by entry through
         * removeFigure.
         */
        var cachedAssetInfos = HashMap<String, AssetInfo>()
        var cachedMaterialInfos = HashMap<String, MaterialInfo>()

        fun getInstance(context: Context): FigureLoadManager {
            // The first check avoids locking once an instance exists; the second stops two threads
            // from both creating one.
            return sInstance ?: synchronized(this) {
                sInstance ?: FigureLoadManager(context).also { sInstance = it }
            }
        }

        /**
         * The base url takes effect only when this call creates the instance; if one already
         * exists, the argument is ignored.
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
