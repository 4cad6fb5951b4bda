/*
 * Shows a folder's apps in a dialog with a transparent window background, the folder title and a
 * two-column grid of the given items. The grid is filled through an AppAdapter, which receives the
 * item list once, when the dialog is created.
 */
package com.og.launcher.ui.desktop.folder

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.og.launcher.R
import com.og.launcher.ui.desktop.app.AppAdapter
import com.og.launcher.ui.desktop.app.AppItem

class FolderDialog(private val ctx: Context,
                   private val title: String,
                   private val itemList: List<AppItem>
) : Dialog(ctx) {
    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        // Alpha 0 makes the window background fully transparent, so only the layout's own drawing
        // is visible.
        window!!.setBackgroundDrawable(ColorDrawable(Color.argb(0, 0, 0, 0)))
        setContentView(R.layout.folder)
        findViewById<TextView>(R.id.textView).text = title
        val rv = findViewById<RecyclerView>(R.id.folder_rv)
        rv.layoutManager = GridLayoutManager(ctx, 2)
        val adapter = AppAdapter(ctx, true)
        rv.adapter = adapter
        adapter.setItemList(itemList)
    }
}
