/*
 * Holds an item's id, code and name; each defaults to null.
 */
package com.galvidor.casamia.module.arviewer.common

data class SapItem(
    var sapItemId: String? = null,
    var sapCode: String? = null,
    var name: String? = null
)
