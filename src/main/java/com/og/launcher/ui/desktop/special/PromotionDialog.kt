/*
 * Presents an app promotion with its name, icon, descriptions, a list backed by PromotionAdapter,
 * an optional checkbox and a download button. The caller's input comes in through the constructor.
 * User choices go out through the PDHandler: each checkbox toggle is reported as it happens, and
 * the button press is reported with the final checked state.
 */
package com.og.launcher.ui.desktop.special

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.og.launcher.PromotionAdapter
import com.og.launcher.R

class PromotionDialog internal constructor(private val ctx: Context,
                     private val name: String,
                     private val icon: Drawable,
                     private val btnText: String,
                     private val description: String,
                     private val alreadyInstallDesc: String,
                     private val handler: PDHandler,
                     private val showCheckBox: Boolean)
    : Dialog(ctx){
    private val tag = "promotion-download-dialog"

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(R.layout.promotion_download_dialog)
        findViewById<TextView>(R.id.name).text = name
        findViewById<TextView>(R.id.description).text = description
        findViewById<TextView>(R.id.already_install_desc).text = alreadyInstallDesc

        findViewById<ImageView>(R.id.icon).setImageDrawable(icon)
        val promoRv = findViewById<RecyclerView>(R.id.rv_promotion)
        promoRv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        promoRv.adapter = PromotionAdapter()
        var checkBox: CheckBox? = null
        val cbLayout = findViewById<FrameLayout>(R.id.cb_placeholder)
        // The placeholder is cleared first, so it holds at most the one checkbox added below.
        cbLayout.removeAllViews()
        if (showCheckBox){
            // Passing cbLayout as the parent with attachToRoot false makes the view take
            // FrameLayout layout params; it is then added explicitly.
            val v = LayoutInflater.from(ctx).inflate(R.layout.promo_download_dialog_checkbox, cbLayout, false)
            cbLayout.addView(v)
            checkBox = v.findViewById(R.id.checkBox)
            // Each toggle is forwarded immediately, separately from the value reported when the
            // button is pressed.
            checkBox?.setOnCheckedChangeListener { _, isChecked ->
                handler.setOnCheckedChangeListener(isChecked)
            }
        }
        val downLoadBtn = findViewById<Button>(R.id.download_btn)
        downLoadBtn.text = btnText
        downLoadBtn.setOnClickListener {
            // The dialog is dismissed before the callback, so the handler runs while the dialog is
            // already closing.
            dismiss()
            // When there is no checkbox, the handler receives false; for example, showCheckBox set
            // to false always leads to onClick(false).
            if (checkBox == null){
                handler.onClick(false)
            }else{
                handler.onClick(checkBox.isChecked)
            }
        }
    }
}
