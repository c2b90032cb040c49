/*
 * Mutable holder pairing an item's product, option, asset and style codes and set count and id
 * with an optional Figure; every field has a default.
 */
package com.galvidor.casamia.module.arviewer.common

import com.velmevia.sdk.arviewer.ar.node.Figure

data class ARItemData(
    var productCode: String? = null,
    var optionCode: String? = null,
    var productName: String? = null,
    var assetId: String? = null,
    var styleId: String? = null,
    var setCount: Int = 0,
    var setId: Int = 0,
    var itemId:String?= null,
    var setProduct: Boolean? = false,
    var figure: Figure? = null
)
