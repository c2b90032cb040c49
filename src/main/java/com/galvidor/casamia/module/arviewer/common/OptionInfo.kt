/*
 * Holds one option's name, goods code and detail id, all nullable with defaults.
 */
package com.galvidor.casamia.module.arviewer.common

data class OptionInfo(var optn_NAME: String? = null,
                      var il_GOODS_CODE : String? = null,
                      var m_IL_ITEM_OPTN_DETL_ID : String? = null) {}
