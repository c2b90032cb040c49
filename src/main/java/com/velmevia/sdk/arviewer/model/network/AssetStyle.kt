/*
 * Holds one style record as nullable properties plus a non-null list of nested entries, each
 * pairing a geometry with a material.
 */
package com.velmevia.sdk.arviewer.model.network

import java.util.ArrayList

data class AssetStyle (
    var id: String?,
    var is_default: Boolean?,
    var thumbnail_path: String?,
    var created_date: String?,
    var updated_date: String?,
    var deleted_date: String?,
    var color_chip_path: String?,
    var name: String?,
    var asset_geometry_materials: ArrayList<AssetGeometryMaterial>
    ) {

    /**
     * Pairs one geometry string with a material id, optionally carrying that material's
     * MaterialInfo.
     */
    data class AssetGeometryMaterial (
        var id: String?,
        var geometry: String?,
        var material_id: String?,
        var material: MaterialInfo?
    )
}
