/*
 * Pairs an asset id and name with its StyleData list; every field may be null.
 */
package com.galvidor.casamia.module.arviewer.common

data class ProductAssetInfo(var styles: ArrayList<StyleData>? = null,
                            var assetId: String? = null,
                            var name: String? = null) {}
