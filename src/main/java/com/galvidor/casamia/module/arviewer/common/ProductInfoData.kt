/*
 * Carries a product's id, name, code and two option lists along with status, message and detail
 * fields; every property is mutable and defaults to null.
 */
package com.galvidor.casamia.module.arviewer.common

data class ProductInfoData(var id: String? = null,
                           var name: String? = null,
                           var productCode: String? = null,
                           var option: ArrayList<ProductOption>? = null,
                           var ifVr005List: ArrayList<OptionInfo>? = null,
                           var statusCode: String? = null,
                           var message: String? = null,
                           var detail: String? = null) {}
