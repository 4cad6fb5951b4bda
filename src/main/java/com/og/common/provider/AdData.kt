package com.og.common.provider

/**
 * 用户广告数据类
 */
data class AdData(
    val access_key: String//标识id
    , val access_secret: String//标识token
    , var ad_request_id: String?//接口明细id
    , var android_client_id: String?
)
