/*
 * Describes a catalog category as a tree node, with nested subcategories and per-language names,
 * and picks the display name for a locale.
 */
package com.velmevia.sdk.arviewer.model.network

import java.io.Serializable
import java.util.Locale

data class UBCategory(
    var id: String?,
    var is_default: String?,
    var enabled: String?,
    var name: String?,
    var parent_id: String?,
    var path: String?,
    var depth: String?,
    var sort: String?,
    var code: String?,
    var thumbnail_path: String?,
    var category_thumbnails: ArrayList<Thumbnail>?,
    var subcategories: ArrayList<UBCategory>?,
    var multilingual_categories: ArrayList<MultiLanguage>?,
    var is_endpoint: Boolean?,
    var is_active: Boolean = false,
    var is_header: Boolean = false,
) : Serializable {
    companion object {
        /**
         * Every nullable field is null, and is_active and is_header keep their false defaults.
         */
        fun createEmpty() = UBCategory(
            null, null, null, null,
            null, null, null, null,
            null, null, null, null,
            null, null
        )
    }

    /**
     * Falls back to name or empty; each translation whose language code equals locale.language
     * overwrites it, so the last match wins, even one with a null name.
     */
    fun getNameByLocale(locale: Locale): String {
        var resultName = name ?: ""
        multilingual_categories?.forEach {
            it.language?.let { lang ->
                if (locale.language == lang.code) {
                    // found correct localization
                    resultName = it.name ?: ""
                }
            }
        }
        return resultName
    }
}
