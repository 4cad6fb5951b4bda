/*
 * Binds ItemPromotion entries into RecyclerView rows, each showing a name, a value and a state
 * button. Each row is inflated from ItemPromotionBinding, and bindData fills it from the entry at
 * that position.
 */
package com.og.launcher

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.og.launcher.databinding.ItemPromotionBinding
import com.og.launcher.ui.desktop.app.ItemPromotion

class PromotionAdapter : RecyclerView.Adapter<PromotionAdapter.PromotionHolder>() {

    private var mList: List<ItemPromotion> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PromotionHolder {
        val binding = ItemPromotionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PromotionHolder(binding)
    }

    override fun getItemCount(): Int = mList.size

    override fun onBindViewHolder(holder: PromotionHolder, position: Int) {
        holder.bindData(mList[position])
    }

    /**
     * Keeps the row's binding so that bindData can set views directly.
     */
    class PromotionHolder(val binding: ItemPromotionBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bindData(itemPromotion: ItemPromotion) {
            binding.tvName.text = itemPromotion.name
            binding.tvValue.text = itemPromotion.value
            // Only state 1 enables the button and shows the go-finish text; any other value, such
            // as 0 or 2, disables it and shows the finished text.
            if (itemPromotion.state == 1) {
                binding.btnState.isEnabled = true
                binding.btnState.text = binding.root.context.getString(R.string.go_finish)
            } else {
                binding.btnState.isEnabled = false
                binding.btnState.text = binding.root.context.getString(R.string.finished)
            }
        }

    }

}
