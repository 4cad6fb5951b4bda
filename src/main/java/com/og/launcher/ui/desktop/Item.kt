/*
 * Abstract desktop entry holding a label, context and optional icon; subclasses define tap,
 * long-press and download-view behaviour.
 */
package com.og.launcher.ui.desktop

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.appcompat.content.res.AppCompatResources

import com.og.launcher.R
import com.og.launcher.ui.desktop.app.AppViewHolder

abstract class Item(private val name: String, val ctx: Context, protected var icon: Drawable?) {
    abstract fun click(holder: AppViewHolder?)
    abstract fun longClick()
    /**
     * Falls back to the error drawable when icon is null; the !! throws if that resource fails to
     * load.
     */
    fun icon(): Drawable =
        icon ?: AppCompatResources.getDrawable(ctx, R.drawable.error)!!

    fun name(): String = name

    abstract fun showDownLoadView(holder: AppViewHolder?)
}
