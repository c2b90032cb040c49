/*
 * Mutable value holder for one style; all eight nullable properties lack defaults, so callers pass
 * each.
 */
package com.velmevia.sdk.arviewer.model.network

data class UBAssetStyle(
    var id: String?,
    var is_default: Boolean?,
    var thumbnail_path: String?,
    var created_date: String?,
    var updated_date: String?,
    var deleted_date: String?,
    var color_chip_path: String?,
    var name: String?
)
