/*
 * Pairs an asset, by id and UUID, with a category, plus title, thumbnail path and maker.
 */
package com.velmevia.sdk.arviewer.model.network

data class UBCategoryAsset(
    var id: String?,
    var asset_id: String?,
    var category_id: String?,
    var created_date: String?,
    var asset_uuid: String?,
    var title: String?,
    var thumbnail_path: String?,
    var maker: String?
)
