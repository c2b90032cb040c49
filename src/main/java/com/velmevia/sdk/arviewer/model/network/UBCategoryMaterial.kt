/*
 * Pairs a material id with a category id, plus title, thumbnail path and maker.
 */
package com.velmevia.sdk.arviewer.model.network

data class UBCategoryMaterial(
    var id: String?,
    var material_id: String?,
    var category_id: String?,
    var created_date: String?,
    var title: String?,
    var thumbnail_path: String?,
    var maker: String?
)
