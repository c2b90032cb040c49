/*
 * Parses received asset JSON twice, as UBAssetInfo and as AssetInfo, and prefixes their relative
 * image paths with manager.contentsBaseUrl. It then links the two, caches the result under
 * assetUUID and starts the renderable load on the main thread.
 */
package com.velmevia.sdk.arviewer.ar.manager

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.velmevia.sdk.arviewer.model.network.AssetInfo
import com.velmevia.sdk.arviewer.model.network.UBAssetInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class OnAssetJsonReceived(
    private val manager: FigureLoadManager,
    private val assetUUID: String,
    private val selectedStyleId: String,
    private val planed: Boolean
) :
    (JsonObject) -> Unit {
    override fun invoke(json: JsonObject) {
        val ubAssetInfo = Gson().fromJson<UBAssetInfo>(json, UBAssetInfo::class.java)
        val assetInfo = Gson().fromJson<AssetInfo>(json, AssetInfo::class.java)
        // The thumbnail comes from the first AssetInfo style; an empty asset_styles list gives "".
        ubAssetInfo.default_thumbnail_path =
            assetInfo.asset_styles.firstOrNull()?.let { manager.contentsBaseUrl + it.thumbnail_path } ?: ""
        for (style in ubAssetInfo.asset_styles) {
            // Only non-null chip paths get the prefix; null ones stay null.
            style.color_chip_path?.let { style.color_chip_path = manager.contentsBaseUrl + it }
        }
        assetInfo.contentsBaseUrl = manager.contentsBaseUrl
        assetInfo.ubAssetInfo = ubAssetInfo
        // Cached before the load is launched, so a later download of the same UUID takes the
        // cached branch in FigureDownloadListener.
        FigureLoadManager.cachedAssetInfos[assetUUID] = assetInfo
        GlobalScope.launch(Dispatchers.Main) { RenderableLoadTask(manager, assetUUID, selectedStyleId, planed).run() }
    }
}
