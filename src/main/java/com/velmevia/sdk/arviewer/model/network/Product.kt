/*
 * Links a product to its commercial property and that property's maker; the inner Property and
 * Maker each need an enclosing instance to be built.
 */
package com.velmevia.sdk.arviewer.model.network

data class Product(
    var commercial_property_id: String?,
    var commercial_property: Property
) {
    inner class Property(
        var m_maker_id: String?,
        var maker: Maker
    ) {
        inner class Maker(
            var name: String?
        )
    }
}
