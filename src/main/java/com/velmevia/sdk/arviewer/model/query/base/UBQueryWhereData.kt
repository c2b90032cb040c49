/*
 * Collects UBBaseQueryUnit conditions and writes them as a "where" object whose members are the
 * units' rendered pairs.
 */
package com.velmevia.sdk.arviewer.model.query.base

class UBQueryWhereData {

    var wheres: ArrayList<UBBaseQueryUnit> = arrayListOf()

    /**
     * Units render in insertion order, so two units give "where" : {"a": 1,"b": null}, and no
     * units give "".
     */
    fun toQueryString() : String{
        return if(wheres.isNotEmpty()) {
            var str = "\"where\" : {"
            var needComma = false
            for(w in wheres){
                if(needComma) str += "," else needComma = true
                str += w.getQueryData()
            }
            str += "}"
            return str
        }else ""
    }

    fun addWhere(queryUnit : UBBaseQueryUnit){
        wheres.add(queryUnit)
    }

}
