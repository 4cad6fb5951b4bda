/*
 * A desktop entry with no download view. Both click and long click launch ProcessManagerActivity
 * from the item's context.
 */
package com.og.launcher.ui.desktop.special

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable

import com.og.launcher.ProcessManagerActivity
import com.og.launcher.ui.desktop.Item
import com.og.launcher.ui.desktop.app.AppViewHolder

class ProcessManagerItem(name: String, ctx: Context, icon: Drawable?) : Item(name, ctx, icon) {
    override fun showDownLoadView(holder: AppViewHolder?) {
        return
    }

    override fun click(holder: AppViewHolder?) {
        val intent = Intent(ctx, ProcessManagerActivity::class.java)
        ctx.startActivity(intent)
    }

    override fun longClick() {
        // Null is passed because click never reads the holder.
        click(null)
    }
}
