/*
 * Holds one like record tying a user to an asset, with the liking user's id and email nested;
 * enabled has no default.
 */
package com.velmevia.sdk.arviewer.model.network

data class UserLikesAssets(
    var id: String? = null,
    var asset_id: String? = null,
    var user_id: String? = null,
    var enabled: Boolean?,
    var created_date: String? = null,
    var updated_date: String? = null,
    var user: UserInfo? = null
) {
    data class UserInfo(
        var id: String? = null,
        var email: String? = null
    )
}
