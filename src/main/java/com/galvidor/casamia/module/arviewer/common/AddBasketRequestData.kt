/*
 * Bundles AUTH_CODE and CUST_NO with a nullable list of BasketItemData entries.
 */
package com.galvidor.casamia.module.arviewer.common

import java.util.ArrayList

data class AddBasketRequestData(
    var AUTH_CODE: String? = null,
    var CUST_NO: String? = null,
    var ITEM_LIST: ArrayList<BasketItemData>? = null
)
