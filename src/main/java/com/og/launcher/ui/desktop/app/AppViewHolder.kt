/*
 * Binds one desktop app cell: its label, icon and click listeners, plus two overlays, the
 * CicleAnimation download ring and a completion marker. Each view is looked up by id on every
 * call, and cicleAnimation is refreshed by setDownLoadIcon and isCicleAnimationShow. AppItem calls
 * isCicleAnimationShow to decide between cancelling and opening. setImageRound reads the shared
 * ThreadUtils.installComplete set.
 */
package com.og.launcher.ui.desktop.app

import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.og.common.utils.ThreadUtils
import com.og.launcher.CicleAnimation
import com.og.launcher.R

class AppViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {

    private var TAG=javaClass.simpleName

    /**
     * Holds the ring found by the latest lookup, and may be null when the layout has no
     * round_progress view.
     */
    var cicleAnimation:CicleAnimation?=null
    fun setAppName(name: String?, color: Int) {
        val description = v.findViewById<TextView>(R.id.description)
        description.setTextColor(color)
        description.text = name
    }

    fun setAppName(name: String?) {
        v.findViewById<TextView>(R.id.description).text=name
    }

    fun setAppIcon(icon: Drawable?) {
        v.findViewById<ImageView>(R.id.icon).setImageDrawable(icon)
    }

    fun setOnClickListener(listener: View.OnClickListener?) {
        v.setOnClickListener(listener)
    }

    fun setLongClickListener(listener: View.OnLongClickListener?) {
        // Marking the view long-clickable lets it deliver long presses even if the layout turned
        // that off.
        v.isLongClickable = true
        v.setOnLongClickListener(listener)
    }

    /**
     * With the ring hidden, a call with 40 makes it visible, sizes it, attaches it and shows 40. A
     * following call with 60 only updates the progress.
     */
    fun setDownLoadIcon(progress:Int){
        cicleAnimation= v.findViewById<CicleAnimation>(R.id.round_progress)
        Log.d(TAG,"打印对象"+cicleAnimation)
        if(cicleAnimation!=null&&cicleAnimation?.getVisibility() == View.VISIBLE){
            Log.d(TAG,"显示")
            cicleAnimation?.updateProgress(progress)
        }else{
            Log.d(TAG,"不显示")
            cicleAnimation?.setVisibility(View.VISIBLE)
            val fl_app_item = v.findViewById<FrameLayout>(R.id.fl_app_item)
            // The ring bounds come from fl_app_item's layout params, not from its measured size.
            cicleAnimation?.setRect(0,0, fl_app_item.layoutParams.width,fl_app_item.layoutParams.height)
            cicleAnimation?.addView()
            cicleAnimation?.updateProgress(progress)
        }
    }

    fun isCicleAnimationShow():Boolean{
        cicleAnimation= v.findViewById<CicleAnimation>(R.id.round_progress)
        return cicleAnimation!=null&&cicleAnimation?.getVisibility() == View.VISIBLE
    }

    fun downLoadError(){
        val cicleAnimationFl = v.findViewById<CicleAnimation>(R.id.round_progress)
        // Reaching this requires a round_progress view, because the lookup result is used without
        // a null check.
        cicleAnimationFl.removeViewGone()
    }

    fun setImageRound(packageName:String){
        val image_round = v.findViewById<ImageView>(R.id.image_round)
        // Only packages present in installComplete get the marker. For any other package the image
        // is left untouched, not cleared.
        if(ThreadUtils.installComplete.contains(packageName)){
            val imageRound=image_round.context.getDrawable(R.drawable.icon_image_round)
            image_round.setImageDrawable(imageRound)
        }
    }
}
