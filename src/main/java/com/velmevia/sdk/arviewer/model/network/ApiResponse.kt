/*
 * Response envelope with a code, message and an optional JsonObject payload.
 */
package com.velmevia.sdk.arviewer.model.network

import com.google.gson.JsonObject

class ApiResponse {
    lateinit var code: String
    lateinit var message: String
    var data: JsonObject?=null
}
