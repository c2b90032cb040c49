/*
 * Holds a style id and name plus its SapItem list.
 */
package com.galvidor.casamia.module.arviewer.common

data class StyleData(
    var styleId: String? = null,
    var name: String? = null,
    var sapItems: ArrayList<SapItem>? = null

)
