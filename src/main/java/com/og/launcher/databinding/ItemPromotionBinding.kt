/*
 * Holds the inflated item_promotion root together with its name text, value text and state button,
 * each looked up once by id when the layout is inflated.
 */
package com.og.launcher.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.og.launcher.R

/**
 * The view binding of layout item_promotion, written by hand since no Gradle build generates it.
 */
class ItemPromotionBinding private constructor(
    val root: View,
    val tvName: TextView,
    val tvValue: TextView,
    val btnState: Button,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemPromotionBinding {
            // Inflating with attach false still uses parent for the layout params; the view is
            // added afterwards only on request.
            val root = inflater.inflate(R.layout.item_promotion, parent, false)
            // With a null parent nothing is attached, even when asked.
            if (attachToParent) parent?.addView(root)
            return ItemPromotionBinding(root, root.findViewById(R.id.tv_name),
                root.findViewById(R.id.tv_value), root.findViewById(R.id.btn_state))
        }
    }
}
