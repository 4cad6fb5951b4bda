package com.og.launcher.ui.desktop.special

/**
 * Callbacks from PromotionDialog for the download button and the optional checkbox.
 */
interface PDHandler {
    fun onClick(notShow: Boolean)
    fun setOnCheckedChangeListener(isChecked:Boolean)
}
