/*
 * Immutable value holder for an asset summary; enabled defaults to false.
 */
package com.velmevia.sdk.arviewer.model.network

data class UBAsset(val asset_uuid: String?, val title: String?, val thumbnail_path: String?, val enabled:Boolean = false, val created_date:String?)
