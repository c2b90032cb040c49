package com.velmevia.sdk.arviewer.ar.manager

import com.velmevia.sdk.arviewer.util.FileStorageUtil

internal class RenderableLoadTask(
    private val manager: FigureLoadManager, private val assetUUID: String,
    private val url: String?,
    private val useCache: Boolean
) {
    /**
     * Loads from the file stored under assetUUID; url and useCache are passed through unchanged.
     */
    fun run() {
        manager.loadRenderable(assetUUID, url, useCache, FileStorageUtil.getFileUri(manager.context, assetUUID))
    }
}
