/*
 * Keeps one process-wide mutable map from string keys to AppViewHolder instances.
 */
package com.og.launcher

import com.og.launcher.ui.desktop.app.AppViewHolder

object DownLoadMapUtils {

    val map = mutableMapOf<String, AppViewHolder>()

}
