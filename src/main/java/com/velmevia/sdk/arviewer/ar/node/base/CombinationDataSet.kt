/*
 * Pairs a Figure with optional combination info that places it within a combined figure.
 */
package com.velmevia.sdk.arviewer.ar.node.base

import com.velmevia.sdk.arviewer.ar.node.Figure

class CombinationDataSet(
val figure: Figure
){
    var combinationInfo: CombinationInfo? = null
}
