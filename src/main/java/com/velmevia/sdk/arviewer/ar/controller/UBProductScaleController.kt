package com.velmevia.sdk.arviewer.ar.controller

import com.google.ar.sceneform.ux.PinchGestureRecognizer
import com.velmevia.sdk.arviewer.ar.node.UBProductNode

/**
 * Pinch scaling of the product viewer's node, by default between 30 and 200 percent, the product
 * viewer's own default limits (0.3 and 2).
 */
class UBProductScaleController(node: UBProductNode, recognizer: PinchGestureRecognizer) :
    UBScaleController(node, recognizer) {
    init {
        minScale = 30f
        maxScale = 200f
    }
}
