/*
 * Shows each CategoriesData as a tappable card: onCreateViewHolder gives every new holder the
 * current listener, and onBindViewHolder passes the item at that position to
 * CategoriesViewHolder.bind.
 */
package com.renrirel.knownuggetssdk.views.categories.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.KnCategoriesItemBinding
import com.renrirel.knownuggetssdk.views.categories.model.CategoriesData

class CategoriesAdapter : RecyclerView.Adapter<CategoriesViewHolder>() {

    /**
     * Edits here do not refresh the view; the caller must call a notify method afterwards.
     */
    var categoriesList = arrayListOf<CategoriesData>()
    /**
     * Read only when a holder is created, so set it before items are first shown.
     */
    var itemClickedListener: ItemClickedListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoriesViewHolder {
        val knCategoriesItemBinding = KnCategoriesItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return CategoriesViewHolder(knCategoriesItemBinding, parent.context, itemClickedListener)
    }

    override fun getItemCount() = categoriesList.size

    override fun onBindViewHolder(holder: CategoriesViewHolder, position: Int) {
        val categoriesData = categoriesList[position]
        holder.bind(categoriesData)
    }

    interface ItemClickedListener {
        fun onItemSelected(categoriesData: CategoriesData)
    }
}
