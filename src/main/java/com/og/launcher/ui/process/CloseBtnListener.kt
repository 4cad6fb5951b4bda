package com.og.launcher.ui.process

import android.view.View

/**
 * Receives close-button taps with the package name of the row tapped.
 */
interface CloseBtnListener {
    /**
     * Процесс закрытия ProcessViewHolder
     *
     * @param v Представление на ProcessViewHolder
     * @param packageName Имя пакета, закрытого ProcessViewHolder
     * */
    fun onCloseButtonClick(v: View, packageName: String)
}
