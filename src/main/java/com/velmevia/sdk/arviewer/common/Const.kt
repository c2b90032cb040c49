/*
 * Holds compile-time constants, read as Const.NAME without an instance: success response codes, a
 * minimum OpenGL version, URL path segments, a default scheme, host and content base URL, and a
 * query key.
 */
package com.velmevia.sdk.arviewer.common

class Const {
    companion object {
        const val SUCCESS_CODE = 200
        const val SUCCESS_WITH_WRITE_CODE = 201

        const val MIN_OPENGL_VERSION = 3.0

        const val URL_SEGMENT_END_POINT_DEV = "dev3"
        const val URL_SEGMENT_END_POINT = "v3"
        const val URL_SEGMENT_ASSET_SET = "asset-sets"
        const val URL_SEGMENT_ASSET = "assets"
        const val URL_SEGMENT_APP = "apps"
        const val URL_SEGMENT_MATERIAL = "materials"
        const val URL_SEGMENT_CATEGORY = "categories"
        const val URL_SEGMENT_MASTER_CODE = "master-codes"
        const val URL_SEGMENT_CONFIRMATIONS = "confirmations"

        const val DEFAULT_URL_SCHEME = "https"
        const val DEFAULT_URL_HOST = "api.vendor.example"
        /**
         * Unlike the bare host above, this is a full URL with a scheme and a trailing slash.
         */
        const val DEFAULT_URL_CLOUD_FRONT_DEV = "https://cdn.vendor.example/"

        const val QUERY_KEY_MATERIAL_CATEGORY = "material_categories"
    }
}
