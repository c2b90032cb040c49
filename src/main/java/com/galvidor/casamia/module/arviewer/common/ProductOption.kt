/*
 * Holds a product option and its option assets; every field may be null.
 */
package com.galvidor.casamia.module.arviewer.common

data class ProductOption(
    var id: String? = null,
    var name: String? = null,
    var optionCode: String? = null,
    var productCode: String? = null,
    var onlineProductOptionAssets: ArrayList<ProductOptionAsset>? = null
)
