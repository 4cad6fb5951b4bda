/*
 * Retrofit interface that posts a PromotionListParam as a JSON body to the promotion list endpoint
 * and returns the wrapped PromotionListRes.
 */
package com.og.common.utils

import com.og.common.api.BaseResponse
import com.og.common.api.PromotionListParam
import com.og.common.api.PromotionListRes
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface AppListService {

    //请求信息
    @Headers("Content-Type:application/json")
    @POST("openapi/game_center/promotionList")
    fun appList(@Body param: PromotionListParam):BaseResponse<PromotionListRes>
}
