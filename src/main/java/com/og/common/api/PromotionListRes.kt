/*
 * Pairs a list of promotion items with a separately supplied count.
 */
package com.og.common.api

data class PromotionListRes (
    var list : List<PromotionListItem>,
    var count : Int
)
