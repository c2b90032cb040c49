/*
 * Describes one basket entry: item and option detail IDs, quantity, VR type and code, plus nested
 * SetProductData entries; all nullable.
 */
package com.galvidor.casamia.module.arviewer.common

import java.util.ArrayList

data class BasketItemData(
    var IL_ITEM_ID:String? = null,
    var IL_ITEM_OPTN_DETL_ID:String? = null,
    var QTY:Int? = null,
    var VR_TYPE:String? = null,
    var VR_CODE:String? = null,
    var SET_PRODUCT_LIST:ArrayList<SetProductData>? = null
)
