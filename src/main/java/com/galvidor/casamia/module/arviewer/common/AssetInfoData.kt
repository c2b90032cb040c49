/*
 * Wraps a single nullable AssetInfo from the SDK's network model.
 */
package com.galvidor.casamia.module.arviewer.common

import com.velmevia.sdk.arviewer.model.network.AssetInfo

data class AssetInfoData(
    var data: AssetInfo? = null
)
