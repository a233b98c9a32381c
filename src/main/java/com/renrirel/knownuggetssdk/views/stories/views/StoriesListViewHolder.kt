/*
 * Binds one item in the stories row. bind records the feed as boundFeed, then shows its nugget
 * either at once or after an asynchronous StoryDataHolder fetch, and sets the read or unread ring
 * in circular mode. bindNuggetData fills either the title under the card (circular) or the author
 * and title overlay, then loads the thumbnail.
 */
package com.renrirel.knownuggetssdk.views.stories.views

import android.content.Context
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import app.databinding.StoryItemBinding
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.modelClasses.stories.StoriesUserFeed
import com.renrirel.knownuggetssdk.modelClasses.stories.StoryNugget
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils
import com.renrirel.knownuggetssdk.views.stories.data.StoryDataHolder

class StoriesListViewHolder(
    val context: Context,
    private val binding: StoryItemBinding,
    val circular: Boolean
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * The feed this holder currently shows. Late fetch callbacks use it to tell whether the holder
     * has since been rebound to another feed.
     */
    private var boundFeed: StoriesUserFeed? = null

    private fun onItemClick(itemClickListener: StoriesListAdapter.ItemClickListener, position: Int, view: View) {
        itemClickListener.onItemClickListener(position)
    }

    fun bind(
        storiesUserFeed: StoriesUserFeed, position: Int, itemClickListener: StoriesListAdapter.ItemClickListener
    ) {
        boundFeed = storiesUserFeed
        if (storiesUserFeed.nuggetData == null) {
            // Until this answers, the views keep whatever the holder showed before.
            StoryDataHolder.fetchStoryNugget(context, storiesUserFeed.key, object : StoryDataHolder.StoryNuggetListener {
                override fun onFeedSuccess(storyNugget: StoryNugget?) {
                    // Compares by identity. If the holder was recycled for a different feed before
                    // the fetch ended, the result is dropped so it cannot overwrite the new item.
                    if (boundFeed !== storiesUserFeed) return
                    bindNuggetData(storyNugget)
                }

                override fun onFeedFailed() {
                    if (boundFeed !== storiesUserFeed) return
                    // Reports the position captured at bind time, which can differ from the item's
                    // current position if the list has changed since.
                    itemClickListener.onIncorrectData(position)
                }
            })
        } else {
            bindNuggetData(storiesUserFeed.nuggetData)
        }
        // Consumed items get the plain border and unconsumed items get the unread ring. In
        // rectangular mode the background is left alone.
        if (storiesUserFeed.nuggetConsumed && circular) {
            binding.bottomContainer.background =
                AppCompatResources.getDrawable(context, R.drawable.circle_border)
        } else if (circular) {
            binding.bottomContainer.background =
                AppCompatResources.getDrawable(context, R.drawable.ic_stories_ring_unread)
        }
        binding.cardView.setOnClickListener { onItemClick(itemClickListener, position, it) }
    }

    fun bindNuggetData(nuggetData: StoryNugget?) {
        if (circular) {
            binding.bottomLayout.visibility = View.GONE
            binding.titleBottomView.visibility = View.VISIBLE
            binding.titleBottomView.text = nuggetData?.name
        } else {
            binding.authorNameView.text = nuggetData?.authorName
            binding.titleView.text = nuggetData?.name
        }
        // The thumbnail URL is read from the "imageUrl" key. If there is no nugget or no
        // thumbnail, null is passed.
        ImageLoaderUtils.setProgressiveImageCentreCrop(
            binding.imageView,
            nuggetData?.thumbnail?.get("imageUrl")
        )
    }
}
