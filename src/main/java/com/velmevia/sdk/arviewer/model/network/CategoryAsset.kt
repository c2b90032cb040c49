/*
 * Pairs an asset id with a category id, optionally carrying AssetInfo.
 */
package com.velmevia.sdk.arviewer.model.network

data class CategoryAsset (
    var id: String?,
    var asset_id: String?,
    var category_id: String?,
    var created_date: String?,
    var asset: AssetInfo?
    )
