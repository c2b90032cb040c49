/*
 * Loads a cached asset's renderable through FigureLoadManager, resolving its local file from the
 * UUID and passing style and planed unchanged.
 */
package com.velmevia.sdk.arviewer.ar.manager

import com.velmevia.sdk.arviewer.util.FileStorageUtil

internal class CachedRenderableLoadTask(
    private val manager : FigureLoadManager,
    private val assetUUID: String,
    private val selectedStyleId: String?,
    private val planed: Boolean
) {
    fun run() {
        manager.loadRenderable(assetUUID, selectedStyleId, planed, FileStorageUtil.getFileUri(manager.context, assetUUID))
    }
}
