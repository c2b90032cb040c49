package com.velmevia.sdk.arviewer.model.network

/**
 * 같은 스타일의 Asset List
 */

data class StyleSet (
    var id: String?,                    //UBStyleSets UUID
    var asset_set_id: String?,          //UBAssetSets UUID
    var asset_set: AssetSet,            //AssetSet
) {
    class AssetSet (
        var title: String?,             //3D 제목
        var thumbnail_path: String?,    //Thumbnail Path
        var created_date: String?,          //생성일
        var updated_date: String?,          //수정일
        var deleted_date: String,           //삭제 여부
        )
}
