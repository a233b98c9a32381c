/*
 * Row holder for header items inflated from TextListItemBinding. bind accepts a feed entry but
 * leaves the row's views unchanged.
 */
package com.renrirel.knownuggetssdk.views.dayview

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import app.databinding.TextListItemBinding

class DayVHeaderViewHolder(private val textListItemBinderBinding: TextListItemBinding, val context: Context) : RecyclerView.ViewHolder(textListItemBinderBinding.root) {

    fun bind(dayViewFeed: DayViewFeed) {
        // Header rows bind nothing from the feed.
    }
}
