/*
 * Mutable value holder for one asset with its styles and products; data-class equality compares
 * every constructor property.
 */
package com.velmevia.sdk.arviewer.model.network

data class UBAssetInfo(
    var id: String?= null,
    var asset_id: String?= null,
    var title: String?= null,
    var description: String?= null,
    var type: String?= null,
    var publish: String?= null,
    var created_date: String?= null,
    var updated_date: String?= null,
    var deleted_date: String?= null,
    var model_latest_updated_date: String?= null,
    var asset_uuid: String?= null,
    var default_thumbnail_path: String?= null,
    var asset_styles: ArrayList<UBAssetStyle>,
    var asset_products:  ArrayList<Product>?= null,
    var maker:  String?)
