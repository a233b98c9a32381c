/*
 * Styles one category card from its CategoriesData and forwards taps on it to the adapter's
 * listener. bind sets the title, selection colors and icon each time the holder is reused. It then
 * replaces the click handler so that a tap reports the item currently bound.
 */
package com.renrirel.knownuggetssdk.views.categories.adapter

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.databinding.KnCategoriesItemBinding
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils
import com.renrirel.knownuggetssdk.views.categories.model.CategoriesData

class CategoriesViewHolder(
    val knCategotiesItemBinding: KnCategoriesItemBinding,
    val context: Context,
    val itemClickedListener: CategoriesAdapter.ItemClickedListener?
) : RecyclerView.ViewHolder(knCategotiesItemBinding.root) {

    private fun notifyItemSelected(
        holder: CategoriesViewHolder,
        item: CategoriesData,
        view: View
    ) {
        holder.itemClickedListener?.onItemSelected(item)
    }

    /**
     * Both branches set the background and the text color, so a recycled holder never keeps the
     * look of its previous item.
     */
    fun bind(categoriesData: CategoriesData) {
        knCategotiesItemBinding.title.text = categoriesData.name
        if (categoriesData.isSelected) {
            knCategotiesItemBinding.container.setBackgroundResource(R.drawable.rectangle_kncolor_fill_r16)
            knCategotiesItemBinding.title.setTextColor(
                ContextCompat.getColor(
                    context, R.color.colorWhite
                )
            )
        } else {
            knCategotiesItemBinding.title.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.kn_bold_text_black
                )
            )
            knCategotiesItemBinding.container.setBackgroundResource(R.drawable.rectangle_grey_border)
        }
        // A null or empty icon hides the image. Any other value makes it visible again, since a
        // reused holder may have had it hidden.
        if (categoriesData.icon.isNullOrEmpty()) {
            knCategotiesItemBinding.image.visibility = View.GONE
        } else {
            knCategotiesItemBinding.image.visibility = View.VISIBLE
            ImageLoaderUtils.setProgressiveImage(knCategotiesItemBinding.image, categoriesData.icon)
        }

        // With no listener set, the tap does nothing.
        knCategotiesItemBinding.container.setOnClickListener {
            notifyItemSelected(this, categoriesData, it)
        }
    }
}
