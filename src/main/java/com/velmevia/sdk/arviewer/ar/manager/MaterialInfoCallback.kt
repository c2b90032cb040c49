/*
 * Parses one material response twice, once as UBMaterialInfo and once as MaterialInfo. The first
 * thumbnail and the first product's maker are copied into the UBMaterialInfo, which is attached to
 * the MaterialInfo. The result is stored in FigureLoadManager's shared cache and then published on
 * the main thread.
 */
package com.velmevia.sdk.arviewer.ar.manager

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.velmevia.sdk.arviewer.model.network.MaterialInfo
import com.velmevia.sdk.arviewer.model.network.UBMaterialInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MaterialInfoCallback(
    private val manager: FigureLoadManager,
    private val materialId: String,
) : (JsonElement?) -> Unit {
    override fun invoke(element: JsonElement?) {
        val info = Gson().fromJson(element, UBMaterialInfo::class.java)
        val cachedElement = Gson().fromJson(element, MaterialInfo::class.java)
        // With a null list nothing is set; an empty list gives "", and otherwise the path is
        // contentsBaseUrl followed by the first entry's path.
        cachedElement.material_thumbnails?.let { thumbnails ->
            info.default_thumbnail_path = thumbnails.firstOrNull()?.let {
                manager.contentsBaseUrl + it.path
            } ?: ""
        }
        val makerName = cachedElement.material_products.firstOrNull()?.commercial_property?.maker?.name ?: "-"
        info.maker = makerName
        cachedElement.ubMaterialInfo = info

        // The cache is written before the launch so publishMaterialFigure finds this entry by
        // materialId.
        FigureLoadManager.cachedMaterialInfos[materialId] = cachedElement
        GlobalScope.launch(Dispatchers.Main) {
            publishMaterialFigure(manager, materialId)
        }
    }
}
