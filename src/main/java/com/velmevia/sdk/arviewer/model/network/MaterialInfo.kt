/*
 * Holds a material's identity, publish flags, product and thumbnail lists, optional shading
 * settings in Data and a UBMaterialInfo; data-class copy is shallow, so copies share the lists.
 */
package com.velmevia.sdk.arviewer.model.network

import java.util.ArrayList

data class MaterialInfo(
    var id: String? = null,
    var title: String? = null,
    var description: String? = null,
    var material_products: ArrayList<Product>,
    var material_thumbnails: ArrayList<MaterialThumbnail>,
    var user_id: String? = null,
    var enabled: Boolean = false,
    var publish: Boolean = false,
    var thumbnail_path: String? = null,
    var data: Data?,
    var ubMaterialInfo: UBMaterialInfo
) {
    /**
     * As an inner class, each thumbnail is created through, and keeps a reference to, an enclosing
     * MaterialInfo; it is not a data class, so equality is by identity.
     */
    inner class MaterialThumbnail(
        var path: String?
    )

    /**
     * Nested rather than inner, so it can be built without a MaterialInfo.
     */
    data class Data(
        var map_diffuse: String?,
        var map_normal: String?,
        var map_roughness: String?,
        var map_metalness: String?,
        var map_attr_repeat: ArrayList<Float>?,
        var metalness_intensity: Float?,
        var roughness_intensity: Float?,
        var color_diffuse: ArrayList<Float>?,
        var attr_transparent: Boolean = false,
        var attr_opacity: Float = 1f
    )
}
