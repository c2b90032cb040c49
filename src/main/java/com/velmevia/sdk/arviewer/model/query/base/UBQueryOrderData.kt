/*
 * Holds sort entries, each a list of strings, and writes them as a nested JSON-style array, with
 * or without an "order" key.
 */
package com.velmevia.sdk.arviewer.model.query.base

class UBQueryOrderData {

    var orders: ArrayList<ArrayList<String>> = arrayListOf()

    /**
     * [["name","DESC"]] gives "order" : [["name","DESC"]], an empty inner list writes [], and no
     * entries at all give "".
     */
    fun toQueryString() : String{
        if(orders.isNotEmpty()) {
            var str = "\"order\" : ["
            var needComma = false
            for(o in orders){
                if(needComma) str += "," else needComma = true
                str += "["
                var needComma2 = false
                for(o2 in o){
                    if(needComma2) str += "," else needComma2 = true
                    str += "\"$o2\""
                }
                str += "]"
            }
            str += "]"
            return str
        }else return ""
    }

    /**
     * Writes the same nesting without the key, for example [["id"]].
     */
    fun toQueryValueString(): String{
        if(orders.isNotEmpty()) {
            var str = "["
            var needComma = false
            for(o in orders){
                if(needComma) str += "," else needComma = true
                str += "["
                var needComma2 = false
                for(o2 in o){
                    if(needComma2) str += "," else needComma2 = true
                    str += "\"$o2\""
                }
                str += "]"
            }
            str += "]"
            return str
        }else return ""
    }

    /**
     * The list is stored by reference, so later changes to it still show up in the output.
     */
    fun addOrder(order : ArrayList<String>){
        orders.add(order)
    }

}
