/*
 * Lists categories as radio buttons with text search. categoriesList keeps the full set and
 * categoriesFilteredList the rows actually shown. setList fills both, and the Filter rebuilds the
 * shown rows from the full set and refreshes the view. Taps go to radioSelectedListener through
 * RadioViewHolder.
 */
package com.renrirel.knownuggetssdk.views.categories.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import app.databinding.RadioItemRowBinding
import com.renrirel.knownuggetssdk.views.categories.model.CategoriesData

class RadioAdapter : RecyclerView.Adapter<RadioViewHolder>(), Filterable {

    var categoriesList: ArrayList<CategoriesData> = arrayListOf()
    var radioSelectedListener: RadioSelectedListener? = null
    /**
     * Backs getItemCount and onBindViewHolder, so positions refer to this list, not
     * categoriesList.
     */
    var categoriesFilteredList = arrayListOf<CategoriesData>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RadioViewHolder {
        val radioItemRowViewBinding =
            RadioItemRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return RadioViewHolder(radioItemRowViewBinding)
    }

    override fun getItemCount() = categoriesFilteredList.size

    override fun onBindViewHolder(holder: RadioViewHolder, position: Int) {
        val categoriesData: CategoriesData = categoriesFilteredList[position]
        holder.bind(categoriesData, radioSelectedListener)
    }

    interface RadioSelectedListener {
        fun onRadioButtonSelected(categoriesData: CategoriesData)
    }

    /**
     * Copies the items into both lists without notifying the adapter, so the caller must refresh
     * the view afterwards.
     */
    fun setList(categoriesList: List<CategoriesData>) {
        this.categoriesList.clear()
        this.categoriesFilteredList.clear()
        this.categoriesList.addAll(categoriesList)
        this.categoriesFilteredList.addAll(categoriesList)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Matches any name containing the constraint, ignoring case; for example, "sp" keeps
             * "Sports". An empty constraint keeps every item. The constraint must be a String.
             */
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val filterResults = FilterResults()
                val filteredList: ArrayList<CategoriesData> = ArrayList()

                categoriesList.forEach {
                    if (it.name.lowercase().contains((constraint as String).lowercase()))
                        filteredList.add(it)
                }
                filterResults.values = filteredList
                filterResults.count = filteredList.size
                return filterResults
            }

            /**
             * Runs after filtering and swaps the shown rows in place before redrawing the whole
             * list.
             */
            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                categoriesFilteredList.clear()
                categoriesFilteredList.addAll(results.values as List<CategoriesData>)
                notifyDataSetChanged()
            }

        }
    }
}
