/*
 * Builds one include entry as "key" : {...} by joining the rendered join, attributes, where,
 * nested include, order, offset and limit parts in that fixed order. Each part is optional and is
 * skipped when null. Nested entries go through this same method, so includes can nest to any
 * depth. The public fields are set first and the string is built afterwards.
 */
package com.velmevia.sdk.arviewer.model.query.base

open class UBQueryIncludeData(){

    var includeKeyName : String = ""
    var qJoin : UBQueryJoinData? = null
    var qAttributes : UBQueryAttributesData? = null
    var qWhere : UBQueryWhereData? = null
    var subIncludeData : ArrayList<UBQueryIncludeData>? = null
    var qOrder : UBQueryOrderData? = null
    var qOffset : UBQueryOffsetData? = null
    var qLimit : UBQueryLimitData? = null

    open fun getQueryIncludeString(): String {
        var incString = ""

        // a separator is only added between parts that actually write something
        qJoin?.run {
            if(incString.isNotEmpty() && toQueryString().isNotEmpty()) incString += ","
            incString += toQueryString()
        }

        qAttributes?.run {
            if(incString.isNotEmpty() && toQueryString().isNotEmpty()) incString += ","
            incString += toQueryString()
        }

        qWhere?.run {
            if(incString.isNotEmpty() && toQueryString().isNotEmpty()) incString += ","
            incString += toQueryString()
        }

        // Each child writes its own key, so the children become members of one "include" object,
        // and an empty list still writes "include": {}.
        subIncludeData?.run{
            if(incString.isNotEmpty()) incString += ","
            incString += "\"include\": {"
            var needComma2 = false
            for(include in this){
                if(needComma2) incString += "," else needComma2 = true
                incString += include.getQueryIncludeString()
            }
            incString += "}"
        }

        qOrder?.run {
            if(incString.isNotEmpty() && toQueryString().isNotEmpty()) incString += ","
            incString += toQueryString()
        }

        qOffset?.run {
            if(incString.isNotEmpty()) incString += ","
            incString += toQueryString()
        }

        qLimit?.run {
            if(incString.isNotEmpty()) incString += ","
            incString += toQueryString()
        }

        // With only qJoin set to true and the key "items", this returns "items" : {"join" : true}.
        return "\"$includeKeyName\" : {$incString}"
    }
}
