package com.velmevia.sdk.arviewer.model.network

import product.Brand

/**
 * 상품별 연관 3D Asset List
 */

data class SearchCategoryAsset(
    var total_count :Number?,
    var assets: ArrayList<SearchAsset>
) {
    /**
     * asset_styles and asset_products are non-null, unlike the other fields, so callers can
     * iterate them without null checks.
     */
    data class SearchAsset (
        var id: String?,                    //AssetSetID
        var asset_uuid: String?,            //AssetUUID
        var title: String?,                 //등록된 3D 제목
        var created_date: String?,          //생성일
        var asset_type: SearchAssetType?,    //Asset 타입

        val asset_styles: ArrayList<AssetStyle>,
        val asset_products: ArrayList<SearchAssetProduct>
    )

    data class SearchAssetType (
        val id: String?,            //asset_type ID
        val name: String?,          //기기에 노출되는 명칭
        val code: String?,          //식별하기 위한 변수
        val category: String?,      //Asset 분류 Category
        val enabled: Boolean,
        val description: String?
    ) {
        /**
         * This override replaces the generated data-class toString, so any property added to
         * SearchAssetType must be added here by hand to appear.
         */
        override fun toString(): String {
            return "SearchAssetType(id=$id, name=$name, code=$code, category=$category, enabled=$enabled, description=$description)"
        }
    }

    data class SearchAssetProduct (
        val id: String?,                //asset_product ID
        val commercial_property_id: String?,    //상품 ID
        val commercial_property: SearchAssetCommercialProperty?,    //상품 정보
    )

    data class SearchAssetCommercialProperty (
        val id: String?,            //상품 ID
        val brand: Brand?,    //브랜드
        val maker: ProductMaker?,    //상품 제조 업체
    ){
        /**
         * Declared inner, so every ProductMaker holds a reference to its enclosing
         * SearchAssetCommercialProperty and can only be created through one.
         */
        inner class ProductMaker(
            var id: String?,            //제조사 ID
            var name: String?,          //제조사 명칭
            var code: String?,          //제조사 식별 코드
            var category: String?,      //제조사 범주
            var enabled: Boolean,
            var description: String?,
        )
    }
}
