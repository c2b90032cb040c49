/*
 * Caches downloaded files in an app-specific external Downloads subfolder, keeping one copy per
 * logical name with the server ETag built into the stored file name. saveFile streams an OkHttp
 * response body into "<name>:<etag>.sfb", reports percent progress against Content-Length, and
 * only then deletes the earlier copy for that name. Lookup and removal match files by the part of
 * the name before the colon. Every operation finds the folder through getDirectoryPath, which
 * creates the folder when it is missing.
 */
package com.velmevia.sdk.arviewer.util

import android.content.Context
import android.net.Uri
import android.os.Environment
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream

class FileStorageUtil(val context: Context) {
    companion object {
        private var FOLDER_NAME = "sfb"
        private var FILE_EXTENSION = ".sfb"
        var COLON = ":"
        var HEADER_ATTR_CONTENT_LENGTH = "Content-Length"
        var HEADER_ATTR_ETAG = "ETag"

        /**
         * Resolves the subfolder FOLDER_NAME under the app's external Downloads directory and
         * creates it if absent; returns an empty string when getExternalFilesDir yields null.
         */
        fun getDirectoryPath(context: Context): String {
            val dir =
                context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS + File.separator + FOLDER_NAME)
            if (null != dir) {
                if (!dir.exists()) {
                    dir.mkdir()
                }
                return dir.absolutePath
            }
            return ""
        }

        /* Checks if external storage is available for read and write */
        fun isExternalStorageWritable(): Boolean {
            val state: String = Environment.getExternalStorageState()
            return Environment.MEDIA_MOUNTED == state
        }

        /* Checks if external storage is available to at least read */
        fun isExternalStorageReadable(): Boolean {
            val state: String = Environment.getExternalStorageState()
            return state in setOf(
                Environment.MEDIA_MOUNTED,
                Environment.MEDIA_MOUNTED_READ_ONLY
            )
        }

        /**
         * Each callback is optional; onProgress receives an integer percentage after each chunk is
         * written, and onSuccess or onError runs at most once.
         */
        fun saveFile(
            context: Context,
            fileName: String,
            response: Response,
            onProgress: ((Int) -> Unit)? = null,
            onSuccess: (() -> Unit)? = null,
            onError: (() -> Unit)? = null
        ) {
            var file: File? = null
            try {
                if (response.body == null) {
                    return
                }
                val bodyByteStream = response.body?.byteStream() ?: return
                val totalLength = response.header(HEADER_ATTR_CONTENT_LENGTH)?.toLong()
                val etagString = response.header(HEADER_ATTR_ETAG).toString()
                // Drops the first and last characters of the header value, so the quoted form "v1"
                // becomes v1.
                val etag = refineEtag(etagString)

                val directory = File(getDirectoryPath(context))
                val files = directory.listFiles()

                // Only names that contain the colon count as cached copies; the text before the
                // colon is the logical fileName.
                val renamedFiles: List<File> = files.filter {
                    it.name.split(COLON).size > 1
                }

                var previousFile: File? = null

                // If several copies match, the last one in listing order becomes previousFile.
                for (renamedFile in renamedFiles) {
                    val oldName = renamedFile.name.split(COLON)[0]

                    if (fileName == oldName) {
                        previousFile = renamedFile
                    }
                }

                // Cached files are named "<fileName><COLON><etag><FILE_EXTENSION>"
                file = File(directory, "${fileName}${COLON}${etag}${FILE_EXTENSION}")

                // When a file with the same ETag already exists, createNewFile leaves it alone and
                // FileOutputStream then truncates it, so the same version is rewritten in place.
                file.createNewFile()

                val outputStream = FileOutputStream(file)
                val buffer = ByteArray(2048)
                var bufferedData = bodyByteStream.read(buffer)
                var downloadedLength: Long = 0

                while (bufferedData != -1) {
                    downloadedLength += bufferedData
                    outputStream.write(buffer, 0, bufferedData)
                    bufferedData = bodyByteStream.read(buffer)
                    // For example, 4096 of 10000 bytes gives 0.4096 × 100, which truncates to 40.
                    val progress = ((downloadedLength.toFloat() / totalLength!!) * 100).toInt()
                    onProgress?.invoke(progress)
                }

                outputStream.flush()
                outputStream.close()

                bodyByteStream.close()

                // The old copy is removed once the new one is whole, so one copy per fileName remains.
                if (previousFile != file) previousFile?.delete()

                onSuccess?.invoke()
            } catch (e: Exception) {
                // A partial file is not left to be taken for the cached copy.
                file?.delete()
                onError?.invoke()
            }
        }

        fun refineEtag(etagString: String): String {
            return etagString.substring(1, etagString.length - 1)
        }

        fun removeFile(context: Context, fileName: String) {
            try {
                val directory = File(getDirectoryPath(context))
                if (directory.exists()) {
                    val files = directory.listFiles()
                    // Every file whose prefix before the colon matches is deleted, including a
                    // file with no colon whose whole name equals fileName.
                    files.map { file ->
                        val oldName = file.name.split(COLON)[0]
                        if (fileName == oldName) {
                            file.delete()
                        }
                    }
                }
            } catch (e: Exception) {

            }
        }

        fun clearCache(context: Context) {
            try {
                val directory = File(getDirectoryPath(context))
                if (directory.exists()) {
                    val files = directory.listFiles()
                    // Files are deleted first because File.delete does not remove a directory that
                    // still has contents.
                    files.forEach {
                        it.delete()
                    }
                    directory.delete()
                }
            }catch (e: Exception) {

            }
        }

        fun getFileUri(context: Context, fileName: String): Uri? {
            val directory = File(getDirectoryPath(context))

            // Without the folder (no external storage) there is no cached copy.
            val files = directory.listFiles() ?: return null
            var foundFile: File? = null

            // As in saveFile, the last match in listing order is the one returned.
            files.filter {
                it.name.split(COLON).size > 1
            }.map {
                if (fileName == it.name.split(COLON)[0]) {
                    foundFile = it
                }
            }

            return if (null != foundFile) Uri.fromFile(foundFile) else null
        }
    }
}
