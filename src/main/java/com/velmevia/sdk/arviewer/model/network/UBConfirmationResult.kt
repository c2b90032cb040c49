/*
 * Carries one validity flag, false unless a value sets it.
 */
package com.velmevia.sdk.arviewer.model.network

class UBConfirmationResult (
    var is_valid: Boolean = false,
)
