/*
 * Downloads AR figure asset files with OkHttp and reports progress and results to one listener. A
 * download call first registers its asset UUIDs as one batch with the ProcessChecker. It then gets
 * a signed URL, either from UBAssetApiManager or from a given AssetFormat, and passes it to
 * checkEtagAndDownload. A file already saved for the UUID has the server etag in its name, so a
 * HEAD request compares etags before any GET is sent. Each success or failure is reported to the
 * checker, and the checker's completion callback forwards the batch result to the listener's
 * onFinally.
 */
package com.velmevia.sdk.arviewer.ar.manager

import android.content.Context
import android.net.Uri
import com.velmevia.sdk.arviewer.ar.listener.OnDownloadListener
import com.velmevia.sdk.arviewer.common.UBEnums
import com.velmevia.sdk.arviewer.model.network.AssetInfo
import com.velmevia.sdk.arviewer.util.FileStorageUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

/**
 * A singleton: the constructor is private, so instances come only from getInstance.
 */
class FigureDownloadManager private constructor(context: Context) : BaseLoadManager(context) {
    companion object {
        /**
         * These are header names and values for the content-type check in requestDownloadFile.
         * They are public vars, so other code can change them.
         */
        var contentTypeHeader = "Content-Type"
        var octetStreamType = "application/octet-stream"
        var binaryOctetStreamType = "binary/octet-stream"

        private var instance: FigureDownloadManager? = null
        /**
         * Uses double-checked locking. The Context from the first call builds the instance, and
         * Contexts passed in later calls are ignored.
         */
        fun getInstance(context: Context): FigureDownloadManager {
            return instance ?: synchronized(this) {
                instance ?: FigureDownloadManager(context).also { instance = it }
            }
        }
    }

    private var httpClient: OkHttpClient = OkHttpClient()
    private lateinit var processChecker: ProcessChecker<String>

    private var onDownloadStatusListener: OnDownloadListener? = null

    init {
        // The completion callback passes the original UUID list, its size, and the success and
        // failure results on to onFinally.
        processChecker = ProcessChecker(context, { originArray, successTasks, failedTasks ->
            onDownloadStatusListener?.onFinally(originArray, originArray.size, successTasks, failedTasks)
        })
    }

    /**
     * Returns this at once for chaining. The network work runs later on OkHttp callback threads.
     */
    private fun checkEtagAndDownload(url: String, assetUUID: String): FigureDownloadManager {
        try {
            // A non-null URI means a file for this UUID is already stored, so a HEAD check comes
            // first. With no stored file, the else branch downloads directly.
            val uri = FileStorageUtil.getFileUri(context, assetUUID)
            if (uri != null) {
                Request.Builder().apply {
                    this.url(url)
                    // HEAD returns only headers, which is enough to read the current ETag without
                    // fetching the body.
                    method("HEAD", null)
                }.build().let { request ->
                    httpClient.newCall(request).enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            onDownloadStatusListener?.let {
                                val code = UBEnums.ErrorCode.DOWNLOAD
                                it.onDownloadFail(assetUUID, code.code, code.description)
                            }
                            processChecker.fail()
                        }

                        override fun onResponse(call: Call, response: Response) {
                            var staleFile: File? = null
                            val etag = FileStorageUtil.refineEtag(response.header(FileStorageUtil.HEADER_ATTR_ETAG).toString())

                            // Saved files are named "<uuid><COLON><etag>.<ext>"; an equal etag means the cached file is current
                            File(FileStorageUtil.getDirectoryPath(context)).listFiles().filter {
                                // Only names containing the separator pass this filter, so
                                // nameParts[1] below always exists.
                                it.name.toString().split(FileStorageUtil.COLON).size > 1
                            }.forEach {
                                val nameParts = it.name.toString().split(FileStorageUtil.COLON)
                                val savedUUID = nameParts[0]
                                // The etag is the text before the first dot of the second part.
                                // For example, "abc<COLON>e1f2.glb" gives savedUUID "abc" and
                                // savedEtag "e1f2".
                                val savedEtag = nameParts[1].split(".")[0]

                                if (assetUUID.equals(savedUUID)) {
                                    if (savedEtag.equals(etag)) {
                                        onDownloadStatusListener?.let { it.onDownload(savedUUID) }
                                        processChecker.success()
                                        // forEach is inline, so this return leaves onResponse
                                        // itself. That skips the failure check after the loop.
                                        return
                                    } else {
                                        // The etag has changed, so the file is downloaded again
                                        // under the same UUID. Setting staleFile records that a
                                        // download has started, so the failure branch below is not
                                        // taken.
                                        requestDownloadFile(url, savedUUID)
                                        staleFile = it
                                    }
                                }
                            }

                            // Reached with staleFile null when no saved name matched the UUID,
                            // even though getFileUri found a file. This is reported as a download
                            // failure.
                            staleFile ?: run { onDownloadStatusListener?.let {
                                val code = UBEnums.ErrorCode.DOWNLOAD
                                it.onDownloadFail(assetUUID, code.code, code.description)
                            }
                                processChecker.fail()
                            }
                        }
                    })
                }
            } else {
                requestDownloadFile(url, assetUUID)
            }
        } catch (e: Exception) {
            e.toString()
        }

        return this
    }

    /**
     * Sends a plain GET. The outcome goes to the listener and to the checker exactly once per
     * response or failure.
     */
    private fun requestDownloadFile(url: String, assetUUID: String) {
        val request = Request.Builder().also {
            it.url(url)
        }.build()

        httpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                onDownloadStatusListener?.let {
                    val code = UBEnums.ErrorCode.DOWNLOAD
                    it.onDownloadFail(assetUUID, code.code, code.description)
                }
                processChecker.fail()
            }

            override fun onResponse(call: Call, response: Response) {
                // Only octet-stream responses are saved. Any other content type is reported as
                // invalid.
                if (response.header(contentTypeHeader).equals(octetStreamType) ||
                    response.header(contentTypeHeader).equals(binaryOctetStreamType)) {
                    // saveFile takes three callbacks, in order: progress, completion and error.
                    // Only completion counts as a success for the checker.
                    FileStorageUtil.saveFile(context, assetUUID, response, { percent ->
                        processChecker.setPercentPerTask(assetUUID, percent)
                        // The per-task percent is stored first, so wholePercent already includes
                        // this update when it is reported.
                        onDownloadStatusListener?.let { it.onDownloadProgress(assetUUID, percent, processChecker.wholePercent) }
                    }, {
                        onDownloadStatusListener?.let { it.onDownload(assetUUID) }
                        processChecker.success()
                    }, {
                        onDownloadStatusListener?.let {
                            val code = UBEnums.ErrorCode.DOWNLOAD
                            it.onDownloadFail(assetUUID, code.code, code.description)
                        }
                        processChecker.fail()
                    })
                } else {
                    onDownloadStatusListener?.let {
                        val code = UBEnums.ErrorCode.NOT_VALID_CONTENT_TYPE
                        it.onDownloadFail(assetUUID, code.code, code.description)
                    }
                    processChecker.fail()
                }
            }
        })
    }

    override fun cancelAll() {
        // Cancels every queued and running call on this client. OkHttp delivers canceled calls to
        // onFailure, so each one is counted as failed.
        httpClient.dispatcher.cancelAll()
    }

    fun download(assetUUID: String): FigureDownloadManager {
        // While the checker reports blocked, the request is dropped. It returns this without any
        // listener call.
        if (processChecker.isBlock()) {
            return this
        }

        // The UUID is registered before the asynchronous lookup starts, so the checker knows the
        // task count before any result arrives.
        processChecker.startTask(arrayListOf(assetUUID))
        // The first lambda receives the signed URL, which may be null. The second runs when the
        // asset info lookup fails.
        UBAssetApiManager(context).getAssetFormat(assetUUID, { signedUrl ->
            signedUrl?.let {
                checkEtagAndDownload(it, assetUUID);
            } ?: run {
                processChecker.fail()
                onDownloadStatusListener?.let {
                    val code = UBEnums.ErrorCode.ASSET_FORMAT_SIGNED_URL_NULL
                    it.onDownloadFail(assetUUID, code.code, code.description)
                }
            }
        }, {
            processChecker.fail()
            onDownloadStatusListener?.let {
                val code = UBEnums.ErrorCode.ASSET_INFO_INVALID
                it.onDownloadFail(assetUUID, code.code, code.description)
            }
        })

        return this
    }

    fun download(assetUUID: String, assetFormat: AssetInfo.AssetFormat): FigureDownloadManager {
        if (processChecker.isBlock()) {
            return this
        }

        processChecker.startTask(arrayListOf(assetUUID))
        // A null signed_url is passed on as an empty string.
        checkEtagAndDownload(assetFormat.signed_url?:"", assetUUID)

        return this
    }

    fun download(assetUUIDs: ArrayList<String>): FigureDownloadManager {
        if (processChecker.isBlock()) {
            return this
        }

        // The whole list is registered as one batch, and then each UUID is looked up and
        // downloaded on its own. Results can therefore arrive in any order.
        processChecker.startTask(assetUUIDs)
        assetUUIDs.forEach { assetUUID ->
            UBAssetApiManager(context).getAssetFormat(assetUUID, { signedUrl ->
                signedUrl?.let {
                    checkEtagAndDownload(it, assetUUID);
                } ?: run {
                    processChecker.fail()
                    onDownloadStatusListener?.let {
                        val code = UBEnums.ErrorCode.ASSET_FORMAT_SIGNED_URL_NULL
                        it.onDownloadFail(assetUUID, code.code, code.description)
                    }
                }
            }, {
                processChecker.fail()
                onDownloadStatusListener?.let {
                    val code = UBEnums.ErrorCode.ASSET_INFO_INVALID
                    it.onDownloadFail(assetUUID, code.code, code.description)
                }
            })
        }

        return this
    }

    /**
     * Delegates to FileStorageUtil with the stored context. The result is null when no file is
     * saved for the UUID.
     */
    fun getFileUri(assetUUID: String): Uri? {
        return FileStorageUtil.getFileUri(context, assetUUID)
    }

    fun setOnDownloadStatusListener(onDownloadListener: OnDownloadListener) {
        // Only one listener is kept, and a new one replaces the old one.
        onDownloadStatusListener = onDownloadListener
    }
}
