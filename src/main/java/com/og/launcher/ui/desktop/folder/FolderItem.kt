/*
 * A desktop entry that groups apps. Its icon is composed from the member apps' icons when the item
 * is constructed. Both click and long click open a FolderDialog showing the same list.
 */
package com.og.launcher.ui.desktop.folder

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import com.og.common.utils.BmHelper
import com.og.launcher.ui.desktop.Item
import com.og.launcher.ui.desktop.app.AppItem
import com.og.launcher.ui.desktop.app.AppViewHolder

class FolderItem(name: String, ctx: Context, private val itemList: List<AppItem>)
    : Item(name, ctx, null) {
    init {
        // The icon is built once here and is not recomputed later.
        icon = generateFolderIcon()
    }

    override fun showDownLoadView(holder: AppViewHolder?){
        return
    }

    override fun click(holder: AppViewHolder?) {
        FolderDialog(ctx, name(), itemList).show()
    }

    override fun longClick() {
        click(null)
    }

    private fun generateFolderIcon(): Drawable{
        val list = ArrayList<Drawable>()
        itemList.forEach {
            list.add(it.icon())
        }
        // Icons are collected in list order and combined by BmHelper into a single bitmap.
        return BitmapDrawable(ctx.resources, BmHelper.createFolderIcon(list))
    }
}
