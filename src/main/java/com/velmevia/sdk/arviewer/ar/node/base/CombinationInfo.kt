/*
 * Holds a parent asset's info along with the position, rotation and scale that a part takes when
 * it is combined.
 */
package com.velmevia.sdk.arviewer.ar.node.base

import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.Vector3
import com.velmevia.sdk.arviewer.model.network.AssetInfo

data class CombinationInfo(
        val parrentAssetInfo: AssetInfo,
        val combinedPosition: Vector3,
        val combinedRotation: Quaternion,
        val combinedScale: Vector3
)
