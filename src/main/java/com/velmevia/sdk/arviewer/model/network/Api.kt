package com.velmevia.sdk.arviewer.model.network

/**
 * Content the viewer's service sends besides assets.
 */
class Api {
    /**
     * A promotion shown next to the item list: its title and image, and whether tapping it asks
     * for an inquiry instead of opening the partner page.
     */
    class Event(
        val title: String?,
        val image: String?,
        val isInquiry: Boolean
    )
}
