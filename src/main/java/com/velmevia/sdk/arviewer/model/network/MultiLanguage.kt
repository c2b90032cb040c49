/*
 * Holds a name tied to a category id and a language id, with that language's details in the nested
 * Language.
 */
package com.velmevia.sdk.arviewer.model.network

import java.io.Serializable

data class MultiLanguage(
    var id: String? = null,
    var category_id: String? = null,
    var language_id: String? = null,
    var name: String? = null,
    var language: Language? = null,
) : Serializable {
    /**
     * Inner, so serializing a Language also serializes its enclosing MultiLanguage.
     */
    inner class Language(
        var id: String?,
        var code: String?,
        var english: String?,
        var native: String?,
    ) : Serializable
}
