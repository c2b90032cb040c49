/*
 * Carries a serializable style set's data and picks a display name for a locale from its
 * multilingual entries, falling back to the title.
 */
package com.velmevia.sdk.arviewer.model.network

import java.io.Serializable
import java.util.ArrayList
import java.util.Locale

data class UBStyleSet(
    var id: String?,
    var asset_set_id: String?,
    var title: String?,
    var thumbnail_path: String?,
    var created_date: String?,
    var updated_date: String?,
    var deleted_date: String?,
    var multilingual_asset_sets: ArrayList<MultiLanguage>? = null,
    var asset_set_thumbnails: ArrayList<Thumbnail>? = null
) : Serializable {


    fun getNameByLocale(locale: Locale): String {
        var name = title ?: ""
        // Every entry whose language code equals the locale's language overwrites name, so the
        // last match wins; a matching entry with a null name gives an empty string.
        multilingual_asset_sets?.forEach {
            if (locale.language == it.language?.code) {
                name = it.name ?: ""
            }
        }
        return name
    }
}
