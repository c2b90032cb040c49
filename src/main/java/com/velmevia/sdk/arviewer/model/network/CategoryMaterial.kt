/*
 * Pairs a material id with a category id, optionally carrying MaterialInfo.
 */
package com.velmevia.sdk.arviewer.model.network

data class CategoryMaterial (
    var id: String?,
    var material_id: String?,
    var category_id: String?,
    var created_date: String?,
    var material: MaterialInfo?
    )
