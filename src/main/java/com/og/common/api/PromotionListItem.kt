/*
 * Holds one promotion offer entry; every field is nullable and mutable except icon_b64, which
 * cannot be null.
 */
package com.og.common.api

data class PromotionListItem(
    var offer_id : String?,
    var offer_name : String?,
    var tracking_link : String?,
    var package_name : String?,
    var app_name : String?,
    var points : Int?,
    var icon_url : String?,
    var icon_b64 : String,
    var button_status : Int?,
    var install_str : String?,
    var err_str : String?,
    var point_desc : String?
)
