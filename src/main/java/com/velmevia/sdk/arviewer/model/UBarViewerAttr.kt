/*
 * Immutable set of viewer options, each with a default, so callers pass only what they change by
 * named arguments or copy(); the plane-finding and behavior modes come from UBEnums.
 */
package com.velmevia.sdk.arviewer.model

import com.velmevia.sdk.arviewer.common.UBEnums

data class UBarViewerAttr(
    val findPlaneMode: UBEnums.FindPlaneMode = UBEnums.FindPlaneMode.HORIZONTAL,
    val usedDefaultProducts: Boolean = true,
    val usedDefaultUi: Boolean = true,
    val enableZoom: Boolean = false,
    val enableAutoFocus: Boolean = true,
    val isInfinityMode: Boolean = false,
    val figureDefaultSize: Float = 0.2f,
    val behaviorMode: UBEnums.BehaviorMode = UBEnums.BehaviorMode.VIEWRENDERABLE_VECTOR_RETICLE,
    val isDefaultPlaneGuide: Boolean = false
)
