/*
 * Immutable holder of app and service fields with a nullable nested owner record; every parameter
 * has a default (-1 for type and state), so it also gets a no-argument constructor.
 */
package com.velmevia.sdk.arviewer.model

data class UBServiceInfoData(
    val appId: String = "",
    val appName: String = "",
    val appOS: String = "",
    val appPackage: String = "",
    val serviceOwner: UBServiceOwnerData? = null,
    val serviceKey: String = "",
    val serviceType: Int = -1,
    val serviceState: Int = -1,
    val dueDatedAt: String = ""
) {
    data class UBServiceOwnerData(
        val ownerId: String = "",
        val ownerName: String = "",
        val ownerCode: Int = 0
    )
}
