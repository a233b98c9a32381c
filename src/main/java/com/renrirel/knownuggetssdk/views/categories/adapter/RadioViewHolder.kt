/*
 * Binds one category to a radio button row, checked when the item is selected, and reports taps to
 * the given listener.
 */
package com.renrirel.knownuggetssdk.views.categories.adapter

import androidx.recyclerview.widget.RecyclerView
import app.databinding.RadioItemRowBinding
import com.renrirel.knownuggetssdk.views.categories.model.CategoriesData

class RadioViewHolder(val radioItemRowViewBinding: RadioItemRowBinding) :
    RecyclerView.ViewHolder(radioItemRowViewBinding.root) {

    fun bind(
        categoriesData: CategoriesData,
        radioSelectedListener: RadioAdapter.RadioSelectedListener?
    ) {
        radioItemRowViewBinding.radioButton.text = categoriesData.name
        radioItemRowViewBinding.radioButton.isChecked = categoriesData.isSelected

        // The handler is replaced on each bind, so a recycled row reports its current item.
        radioItemRowViewBinding.radioButton.setOnClickListener {
            radioSelectedListener?.onRadioButtonSelected(categoriesData)
        }
    }
}
