/*
 * Writes "join" : true or false, or "" while join is unset.
 */
package com.velmevia.sdk.arviewer.model.query.base

class UBQueryJoinData {

    var join: Boolean? = null

    fun toQueryString(): String{
        return if(join != null){
            "\"join\" : ${if(join ?: false) "true" else "false"}"
        } else ""
    }

}
