/*
 * Wraps one process row. The close button is looked up once at construction, while the label and
 * icon views are looked up again on each setter call. The adapter calls these setters on every
 * bind, so each bind replaces the listeners from the row's previous binding.
 */
package com.og.launcher.ui.process

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.og.launcher.R

// Представление процесса в списке
class ProcessViewHolder constructor(private val v: View) : RecyclerView.ViewHolder(v) {
    private val closeBtn: Button

    init {
        closeBtn = v.findViewById(R.id.close_button)
    }

    fun setAppName(name: String, color: Int) {
        v.findViewById<TextView>(R.id.description).apply {
            setTextColor(color)
            text = name
        }
    }

    fun setAppIcon(icon: Drawable) {
        v.findViewById<ImageView>(R.id.icon).setImageDrawable(icon)
    }

    fun setOnClickListener(listener: View.OnClickListener) {
        v.setOnClickListener(listener)
    }

    fun setOnCloseButtonListener(listener: View.OnClickListener) {
        closeBtn.setOnClickListener(listener)
    }
}
