/*
 * Pairs a promotion with a mutable hidden flag and an optional desktop app item.
 */
package com.og.launcher.internal.app

import com.og.common.promotion.PromotionInfo
import com.og.launcher.ui.desktop.app.AppItem

class PromotionInfoWithAppItem(val info: PromotionInfo) {
    var hide: Boolean = false
    var appItem: AppItem? = null
}
