/*
 * Holds the single app_id value sent in a network request body.
 */
package com.velmevia.sdk.arviewer.model.network.request

data class ConfirmationDto(
    val app_id: String
)
