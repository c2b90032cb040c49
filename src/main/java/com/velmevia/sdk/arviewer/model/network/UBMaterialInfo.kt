/*
 * Holds a material's network data in mutable fields; the product list, default thumbnail path and
 * maker have no defaults and must be passed in.
 */
package com.velmevia.sdk.arviewer.model.network

import java.util.ArrayList

class UBMaterialInfo(
    var id: String? = null,
    var title: String? = null,
    var description: String? = null,
    var enabled: Boolean = false,
    var publish: Boolean = false,
    var material_products: ArrayList<Product>,
    var default_thumbnail_path: String,
    var maker: String?
)
