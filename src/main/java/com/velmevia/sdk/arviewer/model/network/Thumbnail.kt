package com.velmevia.sdk.arviewer.model.network

import java.io.Serializable

/**
 * 3D Asset의 Thumbnail 조회 결과 값
 */

data class Thumbnail (
    val id: String?,                    //UBThumbnails UUID
    var asset_set_id: String?,          //UBAssetSets UUID
    var m_device_id: String?,           //UBDChildDevices UUID

    var path : String?,                 //Thumbnail 경로
    var created_date: String?,          //생성일
) : Serializable {
    /**
     * Replaces the generated data-class toString, so a property added to Thumbnail must also be
     * added here to be printed.
     */
    override fun toString(): String {
        return "Thumbnail(id=$id, asset_set_id=$asset_set_id, m_device_id=$m_device_id, path=$path, created_date=$created_date)"
    }
}
