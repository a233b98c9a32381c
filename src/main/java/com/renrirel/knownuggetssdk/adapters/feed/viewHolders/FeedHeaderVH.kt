/*
 * Switches a feed header between two states with two text views: the title shows, or the title
 * hides while one shared message view shows either the empty-feed text or the loading text.
 */
package com.renrirel.knownuggetssdk.adapters.feed.viewHolders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggetssdk.R

class FeedHeaderVH(val itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val tvAnnouncementTitle: TextView = itemView.findViewById(R.id.tvFeedTitle)
    private val tvEmptyMessage: TextView = itemView.findViewById(R.id.tvNoFeedMessage)

    fun hideEmptyMessage() {
        tvAnnouncementTitle.visibility = View.VISIBLE
        tvEmptyMessage.visibility = View.GONE
    }

    /**
     * showEmptyMessage and showLoadingMessage differ only in which string resource goes into the
     * shared message view; hideEmptyMessage hides that view but leaves its last text in place.
     */
    fun showEmptyMessage() {
        tvAnnouncementTitle.visibility=View.GONE
        tvEmptyMessage.text = itemView.context.resources.getString(R.string.there_are_no_announcements)
        tvEmptyMessage.visibility = View.VISIBLE
    }

    fun showLoadingMessage() {
        tvAnnouncementTitle.visibility=View.GONE
        tvEmptyMessage.text = itemView.context.resources.getString(R.string.loading_text)
        tvEmptyMessage.visibility = View.VISIBLE
    }
}
