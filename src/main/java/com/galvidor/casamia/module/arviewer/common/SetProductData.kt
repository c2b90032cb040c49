/*
 * Holds an asset id, a set id and a count, all nullable.
 */
package com.galvidor.casamia.module.arviewer.common

data class SetProductData(
    var assetId: String? = null,
    var setId: Int? = null,
    var count: Int? = null
)
