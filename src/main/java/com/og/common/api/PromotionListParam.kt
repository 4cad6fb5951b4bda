/*
 * Carries paging, device and token values for a promotion list query; none may be null.
 */
package com.og.common.api

data class PromotionListParam(

    val device_ip : String,
    val limit : Int,
    val page : Int,
    val timestamp : Long,
    val gaid : String,
    val language : String,
    val type : String,
    val token : String
)
