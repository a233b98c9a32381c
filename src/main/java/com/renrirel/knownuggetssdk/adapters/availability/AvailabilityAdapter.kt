/*
 * Lists availability maps and groups them by day. getItemViewType compares each item's startTime
 * date with the previous item's, and onCreateViewHolder turns that type into an AvailabilityVH
 * with or without a date header. setAvailableItems swaps the list and redraws all rows, and the
 * click listener reaches each holder on bind.
 */
package com.renrirel.knownuggetssdk.adapters.availability

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.utils.TimeUtils
import com.renrirel.knownuggetssdk.views.availability.AvailabilityListView

class AvailabilityAdapter : RecyclerView.Adapter<AvailabilityVH>() {
    /**
     * Row types: ITEM_WITH_DAY (0) shows the date header, and ITEM_WITHOUT_DAY (1) hides it.
     */
    private var ITEM_WITH_DAY = 0
    private var mClickListener: AvailabilityListView.AvailabilityListClickListener? = null
    private var mAvailableItems: ArrayList<HashMap<String, Any?>> = arrayListOf()
    private val ITEM_WITHOUT_DAY = 1

    override fun getItemCount(): Int {
        return mAvailableItems.size
    }

    override fun getItemViewType(position: Int): Int {
        // The first row always opens a day, so it shows the date.
        if (position == 0) return ITEM_WITH_DAY

        val availability1 = mAvailableItems[position]
        val availability2 = mAvailableItems[position-1]

        var availabilityTime1 = 0L
        var availabilityTime2 = 0L

        if (availability1.containsKey("startTime") && availability1["startTime"] is Long) {
            availabilityTime1 = availability1["startTime"] as Long
        }

        if (availability2.containsKey("startTime") && availability2["startTime"] is Long) {
            availabilityTime2 = availability2["startTime"] as Long
        }

        // A missing or non-Long startTime on either item reads as 0 and forces the header.
        if (availabilityTime1 == 0L || availabilityTime2 == 0L) return ITEM_WITH_DAY

        val date1 = TimeUtils.msToDate(availabilityTime1)
        val date2 = TimeUtils.msToDate(availabilityTime2)

        if (date1.equals("", true) || date2.equals("", true)) {
            return ITEM_WITH_DAY
        }

        // Matching dates mean the same day; for example, two slots on one day leave the second row
        // without a header.
        return if (date1.equals(date2, true)) {
            ITEM_WITHOUT_DAY
        } else {
            ITEM_WITH_DAY
        }
    }


    fun setAvailableItems(availableItems: ArrayList<HashMap<String, Any?>>) {
        // Keeps the caller's list without copying it, so later edits to it show only after another
        // notify.
        mAvailableItems = availableItems
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: AvailabilityListView.AvailabilityListClickListener) {
        mClickListener = listener
    }

    override fun onBindViewHolder(holder: AvailabilityVH, position: Int) {
        if (mAvailableItems.size > position) {
            val availability = mAvailableItems[position]
            holder.setData(availability, mClickListener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvailabilityVH {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.view_availability_row, parent, false)
        return when(viewType) {
            ITEM_WITH_DAY -> AvailabilityVH(view, true)
            ITEM_WITHOUT_DAY -> AvailabilityVH(view, false)
            else -> AvailabilityVH(view, true)
        }
    }
}
