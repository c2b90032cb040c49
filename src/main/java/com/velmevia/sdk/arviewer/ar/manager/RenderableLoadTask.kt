package com.velmevia.sdk.arviewer.ar.manager

import com.velmevia.sdk.arviewer.util.FileStorageUtil

internal class RenderableLoadTask(
    private val manager: FigureLoadManager, private val assetUUID: String,
    private val selectedStyleId: String?,
    private val planed: Boolean
) {
    /**
     * Loads from the file stored under assetUUID; selectedStyleId and planed are passed through unchanged.
     */
    fun run() {
        manager.loadRenderable(assetUUID, selectedStyleId, planed, FileStorageUtil.getFileUri(manager.context, assetUUID))
    }
}
