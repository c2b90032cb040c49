/*
 * Mutable asset detail record that holds metadata strings, lists of styles, products, likes and
 * formats, an optional Sceneform ModelRenderable and a contents base URL.
 */
package com.velmevia.sdk.arviewer.model.network

import com.google.ar.sceneform.rendering.ModelRenderable

/**
 * The lists, renderable, ubAssetInfo and contentsBaseUrl have no defaults, so every constructor
 * call must supply them.
 */
data class AssetInfo(
    var id:String? =null,
    var asset_id:String? =null,
    var title:String? =null,
    var description:String? =null,
    var type:String? =null,
    var publish:Boolean =false,
    var created_date:String? =null,
    var updated_date:String? =null,
    var deleted_date:String? =null,
    var model_latest_updated_date:String? =null,
    var asset_uuid:String? =null,
    var asset_styles: ArrayList<AssetStyle>,
    var asset_products: ArrayList<Product>,
    var user_likes_assets: ArrayList<UserLikesAssets>,
    var renderable: ModelRenderable?,
    var ubAssetInfo: UBAssetInfo?,
    var asset_formats: ArrayList<AssetFormat>,
    var contentsBaseUrl:String,
) {
    /**
     * Because this class is inner, each AssetFormat keeps a reference to its enclosing AssetInfo
     * and can only be created through an AssetInfo instance.
     */
    inner class AssetFormat(
        var format:String?,
        var path:String?,
        var created_date:String?,
        var updated_date:String?,
        var signed_url:String?
    )
}
