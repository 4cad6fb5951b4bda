/*
 * Binds a list of desktop Items into a RecyclerView, inflating one app layout per entry. Until
 * setItemList is called the adapter reports zero rows. Each bound row gets the item's label, icon
 * and download view, plus a long press that calls longClick. A tap plays a shrink-then-grow
 * animation and calls the item's click only after that animation ends.
 */
package com.og.launcher.ui.desktop.app

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation

import androidx.recyclerview.widget.RecyclerView

import com.og.launcher.R
import com.og.launcher.ui.desktop.Item

class AppAdapter(private val ctx: Context, private val useWhiteText: Boolean) :
    RecyclerView.Adapter<AppViewHolder>() {

    /**
     * Null until setItemList runs; getItemCount treats null as an empty list.
     */
    private var itemList: List<Item>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.app, parent, false)
        return AppViewHolder(view)
    }

    override fun getItemCount() = itemList?.size ?: 0

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        // Marks this holder as not recyclable, so RecyclerView does not reuse it for another
        // position.
        holder.setIsRecyclable(false)
        // One colour is picked from useWhiteText and applied to every row's label.
        val textColor = if (useWhiteText) ctx.getColor(R.color.white) else ctx.getColor(R.color.black)
        // get the app
        val item = itemList!![position]
        // set the app label
        holder.setAppName(item.name(), textColor)
        // set the app icon
        holder.setAppIcon(item.icon())
        // Each Item decides for itself how the holder's download view is shown.
        item.showDownLoadView(holder)

        // set the click listener
        holder.setOnClickListener {
            // scale down
            val scaleDown = ScaleAnimation(
                1f, 0.9f, 1f, 0.9f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f
            ).apply { duration = 100; isFillEnabled = true }
            // scale up, once the scale down has ended
            val scaleUp = ScaleAnimation(
                0.9f, 1f, 0.9f, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f
            ).apply {
                duration = 100
                // Waits out scaleDown's 100 ms, so the tap animation lasts 200 ms: scale 1.0 to
                // 0.9, then 0.9 back to 1.0, about the view's centre.
                startOffset = 100
                isFillEnabled = true
                // Keeps scaleUp's 0.9 start scale from being applied during its 100 ms offset, so
                // scaleDown alone drives the view then.
                fillBefore = false
                setAnimationListener(object: Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        // Runs once the whole 200 ms animation has finished, not at the moment of
                        // the tap.
                        item.click(holder)
                    }
                    override fun onAnimationRepeat(animation: Animation) {}
                })
            }
            // set the animation
            val animationSet = AnimationSet(true)
                .apply {
                    // Both scales share the set's interpolator, and scaleUp's startOffset runs
                    // them one after the other.
                    addAnimation(scaleDown)
                    addAnimation(scaleUp)
                }
            // start the animation
            it.startAnimation(animationSet)
        }
        // set the longClick listener
        holder.setLongClickListener { item.longClick(); true }
    }

    // update the adapter list
    fun setItemList(list: List<Item>) {
        // Keeps a reference to the given list; rows read it by position on each bind.
        itemList = list
        // Rebinds every row, because no per-item change is computed.
        notifyDataSetChanged()
    }
}
