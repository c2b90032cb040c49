/*
 * Immutable asset summary: text fields may be null, and flags and magic_code have defaults.
 */
package com.velmevia.sdk.arviewer.model.network

data class Asset (
    val asset_uuid: String?,
    val title: String?,
    val thumbnail_path: String?,
    val type: String?,
    val publish: Boolean = false,
    val ar_mode: Boolean = false,
    val magic_code: Int = 0,
    val enabled: Boolean = false,
    val created_date: String?,
    val updated_date: String?
)
