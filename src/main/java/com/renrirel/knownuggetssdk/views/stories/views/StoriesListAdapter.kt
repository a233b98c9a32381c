/*
 * RecyclerView adapter for the stories row. Each card is sized from the given width and height
 * when its holder is created, and is made round when circular is set. Binding is passed to
 * StoriesListViewHolder together with the click listener.
 */
package com.renrirel.knownuggetssdk.views.stories.views

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.databinding.StoryItemBinding
import com.renrirel.knownuggetssdk.modelClasses.stories.StoriesUserFeed

class StoriesListAdapter(
    private val itemClickListener: ItemClickListener,
    val itemHeight: Float,
    val itemWidth: Float,
    val circular: Boolean,
    val itemTextColor: Int
) :
    RecyclerView.Adapter<StoriesListViewHolder>() {

    /**
     * setUserFeedItem replaces this whole. The adapter keeps the caller's list itself, not a copy.
     */
    private var userFeedItems: ArrayList<StoriesUserFeed> = ArrayList()

    /**
     * onItemClickListener gets the tapped position. onIncorrectData gets the position of an item
     * whose nugget fetch failed.
     */
    interface ItemClickListener {
        fun onItemClickListener(position: Int)
        fun onIncorrectData(position: Int)
    }

    fun setUserFeedItem(storiesUserFeedList: ArrayList<StoriesUserFeed>) {
        this.userFeedItems = storiesUserFeedList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoriesListViewHolder {

        val binding = StoryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        val layoutParams = binding.cardView.layoutParams
        // The float sizes are truncated to whole pixels; for example, 120.7 becomes 120.
        layoutParams.width = itemWidth.toInt()
        layoutParams.height = itemHeight.toInt()
        binding.cardView.layoutParams = layoutParams
        if (circular) {
            // A corner radius of half the width turns a square card into a circle; for example,
            // width 120 gives radius 60. itemTextColor is read as a color resource id and applies
            // only in circular mode.
            binding.cardView.radius = itemWidth / 2
            binding.rlItem.setPadding(8, 8, 8, 8)
            binding.titleBottomView.setTextColor(
                ContextCompat.getColor(
                    parent.context,
                    itemTextColor
                )
            )
        }

        return StoriesListViewHolder(parent.context, binding, circular)
    }

    override fun getItemCount(): Int {
        return userFeedItems.size
    }

    override fun onBindViewHolder(holder: StoriesListViewHolder, position: Int) {
        holder.bind(userFeedItems[position], position, itemClickListener)
    }
}
