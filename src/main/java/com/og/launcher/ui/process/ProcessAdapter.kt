/*
 * Shows a list of Process entries in a RecyclerView, inflating one ProcessViewHolder per row from
 * the process layout. setItemList replaces the whole list and redraws every row. Until setItemList
 * is called the list is null and the item count is zero. Binding sets the icon and label, colours
 * the label white or black according to useWhiteText, and wires two taps: a row tap plays a press
 * animation and then launches the package, and the close button passes the package name to the
 * optional CloseBtnListener.
 */
package com.og.launcher.ui.process

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation

import androidx.recyclerview.widget.RecyclerView

import com.og.launcher.R

class ProcessAdapter constructor(
    private val ctx: Context,
    private val packageManager: PackageManager,
    private val closeBtnListener: CloseBtnListener?,
    private val useWhiteText: Boolean,
) : RecyclerView.Adapter<ProcessViewHolder>() {
    private val tag = "process-adapter"
    /**
     * Null until setItemList runs, and getItemCount turns null into 0, so rows are bound only
     * while a list is present.
     */
    private var processList: List<Process>? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ProcessViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.process, parent, false)
        return ProcessViewHolder(view)
    }

    override fun getItemCount() = processList?.size ?: 0

    override fun onBindViewHolder(
        holder: ProcessViewHolder,
        position: Int,
    ) {
        val color =
            if (useWhiteText) {
                ctx.getColor(R.color.white)
            } else {
                ctx.getColor(R.color.black)
            }

        // The !! holds because RecyclerView binds only positions below getItemCount, which stays 0
        // while the list is null.
        val process = processList!![position]

        holder.setAppIcon(process.icon)
        holder.setAppName(process.name, color)
        // A tap plays two 100 ms scale animations, 1.0 to 0.9 and then 0.9 to 1.0, pivoted at the
        // view's center.
        holder.setOnClickListener { v ->
            val animationGroup = AnimationSet(true)
            val downScale =
                ScaleAnimation(
                    1.0f,
                    0.9f,
                    1.0f,
                    0.9f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                ).apply { duration = 100; isFillEnabled = true }

            // startOffset 100 starts this scale just as downScale ends. fillBefore false stops its
            // 0.9 start scale from applying during the first 100 ms.
            val upScale =
                ScaleAnimation(
                    0.9f,
                    1.0f,
                    0.9f,
                    1.0f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                ).apply { duration = 100; startOffset = 100; isFillEnabled = true; fillBefore = false }

            upScale.setAnimationListener(
                object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {
                    }

                    // The launch waits for the end of upScale, the later of the two animations, so
                    // the app opens only after the press animation ends. A package with no launch
                    // intent is only logged.
                    override fun onAnimationEnd(animation: Animation) {
                        val intent = packageManager.getLaunchIntentForPackage(process.packageName)
                        if (intent != null) {
                            ctx.startActivity(intent)
                        } else {
                            Log.e(tag, "get launcher intent failed for : ${process.packageName}")
                        }
                    }

                    override fun onAnimationRepeat(animation: Animation) {
                    }
                },
            )

            animationGroup.addAnimation(downScale)
            animationGroup.addAnimation(upScale)
            v.startAnimation(animationGroup)
        }

        // With a null closeBtnListener the close button does nothing.
        holder.setOnCloseButtonListener { v ->
            closeBtnListener?.onCloseButtonClick(v, process.packageName)
        }
    }

    /**
     * Stores the given list reference as is and redraws all rows. Passing null empties the view.
     */
    fun setItemList(list: List<Process>?) {
        this.processList = list
        notifyDataSetChanged()
    }
}
