package com.velmevia.sdk.arviewer.model.network

import payload.ResponseData

/**
 * Reading code or message before assignment throws UninitializedPropertyAccessException.
 */
class ApiResponse {
    lateinit var code: String
    lateinit var message: String
    var data: ResponseData?=null
}
