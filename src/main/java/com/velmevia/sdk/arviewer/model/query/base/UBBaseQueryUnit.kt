/*
 * Renders one key/value pair as a JSON-style member, quoting the value by its data type;
 * UBQueryWhereData joins these pairs into its where block.
 */
package com.velmevia.sdk.arviewer.model.query.base

class UBBaseQueryUnit(name: String, value: String, type: QueryUnitDataType){
    // Callers pass the parts by the names name, value and type.
    val qKey = name
    val qValue = value
    val qUnitType = type

    /**
     * For key "id" and value "5", UNIT_STRING gives "id": "5" and UNIT_NUMBER gives "id": 5, while
     * UNIT_NULL ignores the value.
     */
    fun getQueryData() = when(qUnitType) {
        QueryUnitDataType.UNIT_STRING-> "\"$qKey\": \"$qValue\""
        QueryUnitDataType.UNIT_NUMBER -> "\"$qKey\": $qValue"
        QueryUnitDataType.UNIT_NULL-> "\"$qKey\": null"
        QueryUnitDataType.UNIT_BOOL-> "\"$qKey\": $qValue"
        QueryUnitDataType.UNIT_OBJECT-> "\"$qKey\": $qValue"
    }

    enum class QueryUnitDataType {
         UNIT_STRING,
         UNIT_NUMBER,
         UNIT_NULL,
         UNIT_BOOL,
         UNIT_OBJECT
    }

}
