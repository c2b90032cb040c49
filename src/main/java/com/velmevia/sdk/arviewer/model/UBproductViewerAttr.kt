/*
 * Defaulted viewer options: zoom off, scale range 0.3f to 2f, and a gray background as a color
 * int.
 */
package com.velmevia.sdk.arviewer.model

import android.graphics.Color

data class UBproductViewerAttr(
    val enableZoom: Boolean = false,
    val maxScale: Float = 2f,
    val minScale: Float = 0.3f,
    val figureDefaultSize: Float = 0.2f,
    val backGroundColor: Int = Color.GRAY
)
