/*
 * Supplies day-view rows to a RecyclerView and narrows them by exact location match through
 * Android's Filter. feedList holds every entry added and is guarded by its own lock so that the
 * background filtering pass can copy it. filteredList is what the RecyclerView shows. Running the
 * filter rebuilds filteredList from that copy and tells itemClickedListener whether the result was
 * empty.
 */
package com.renrirel.knownuggetssdk.views.dayview

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import app.databinding.DayViewBindingBase
import app.databinding.TextListItemBinding

class DayViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    private val feedList: ArrayList<DayViewFeed> = ArrayList()
    private var filteredList: ArrayList<DayViewFeed> = ArrayList()
    /**
     * Read when each row holder is created and passed to its constructor, so setting it later does
     * not reach holders that already exist. The filter also reports through it.
     */
    var itemClickedListener: ItemClickedListener? = null

    interface ItemClickedListener {
        fun onItemClicked(dayView: DayViewFeed)
        fun onFilterApplied(isFilterEmpty: Boolean)
    }

    companion object

    /**
     * Empties both lists without notifying the RecyclerView.
     */
    fun clearFeedList() {
        synchronized(feedList) { feedList.clear() }
        filteredList.clear()
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val filterResults = FilterResults()
                // performFiltering runs on a worker thread, so feedList is copied under its lock
                // and the copy is then matched without holding the lock.
                val snapshot = synchronized(feedList) { ArrayList(feedList) }

                if (constraint == null || constraint.isEmpty()) {
                    filterResults.count = snapshot.size
                    filterResults.values = snapshot
                } else {
                    val templist = ArrayList<DayViewFeed>()
                    for (feed in snapshot) {
                        // Matching is whole-value equality of loc with the constraint, not a
                        // substring or case-insensitive match. Feeds with loc "A", "B" and "A" and
                        // constraint "A" give 2 entries, while constraint "C" gives none.
                        if (feed.loc == constraint) {
                            templist.add(feed)
                        }
                    }
                    filterResults.count = templist.size
                    filterResults.values = templist
                }
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults) {
                // publishResults runs on the UI thread. A non-empty result replaces filteredList
                // and reports false. An empty one clears it and reports true, which also happens
                // for an empty constraint when feedList is empty.
                if (results.count > 0) {
                    filteredList.clear()
                    @Suppress("UNCHECKED_CAST")
                    filteredList.addAll(results.values as ArrayList<DayViewFeed>)
                    notifyDataSetChanged()
                    itemClickedListener?.onFilterApplied(false)
                } else {
                    filteredList.clear()
                    notifyDataSetChanged()
                    itemClickedListener?.onFilterApplied(true)
                }
            }

        }
    }

    /**
     * Every position reports type 2, the value that onCreateViewHolder maps to DayViewViewHolder.
     */
    override fun getItemViewType(position: Int): Int = 2

    override fun getItemCount(): Int = filteredList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is DayViewViewHolder -> holder.bind(filteredList[position])
            is DayVHeaderViewHolder -> holder.bind(filteredList[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 2) {
            val binding =
                DayViewBindingBase.inflate(LayoutInflater.from(parent.context), parent, false)
            DayViewViewHolder(binding, parent.context, itemClickedListener)

        } else {
            val textHeaderBinding =
                TextListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            DayVHeaderViewHolder(textHeaderBinding, parent.context)
        }
    }

    /**
     * destroyHandler is called on each DayViewViewHolder as it is recycled, before the holder can
     * be bound to another position.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is DayViewViewHolder) {
            holder.destroyHandler()
        }
    }


    /**
     * Appends to both lists without applying the current constraint and without notifying the
     * RecyclerView. New entries therefore show even while a filter is active, until the filter
     * runs again.
     */
    fun setFeedList(dayViewFeedList: ArrayList<DayViewFeed>) {
        synchronized(feedList) { feedList.addAll(dayViewFeedList) }
        filteredList.addAll(dayViewFeedList)
    }

}
