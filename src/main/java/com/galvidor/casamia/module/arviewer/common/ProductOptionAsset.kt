/*
 * Describes one asset of a product option, with an AssetInfo from the AR viewer SDK and style and
 * option fields; each defaults to null.
 */
package com.galvidor.casamia.module.arviewer.common

import com.velmevia.sdk.arviewer.model.network.AssetInfo

data class ProductOptionAsset(
    var id: String? = null,
    var assetId: String? = null,
    var asset: ProductAssetInfo? = null,
    var assetInfoString: String? = null,
    var assetInfo: AssetInfo? = null,
    var styleId: String? = null,
    var ifVr005Options: ArrayList<OptionInfo>? = null,
    var loaded_figure: Int? = null,
    var loaded_style: String? = null,
    var option_name: String? = null,

    )
