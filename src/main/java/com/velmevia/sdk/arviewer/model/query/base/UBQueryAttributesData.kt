/*
 * Collects attribute names and writes them as a JSON-style array of quoted strings, either under
 * an "attributes" key or bare.
 */
package com.velmevia.sdk.arviewer.model.query.base

class UBQueryAttributesData {

    var attributes: ArrayList<String> = arrayListOf()

    /**
     * The names ["id","name"] give "attributes" : ["id","name"], and an empty list gives "", which
     * lets callers skip this part.
     */
    fun toQueryString() : String{
        return if(attributes.isNotEmpty()) {
            var str = "\"attributes\" : ["
            var needComma = false
            for(s in attributes){
                if(needComma) str += "," else needComma = true
                str += "\"$s\""
            }
            str += "]"
            return str
        }else ""
    }

    /**
     * Writes the same array without the key, for example ["id"], and also returns "" when the list
     * is empty.
     */
    fun toQueryValueString() : String{
        return if(attributes.isNotEmpty()) {
            var str = "["
            var needComma = false
            for(s in attributes){
                if(needComma) str += "," else needComma = true
                str += "\"$s\""
            }
            str += "]"
            return str
        }else ""
    }

    fun addAttribute(attr : String){
        attributes.add(attr)
    }

}
