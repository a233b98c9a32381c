/*
 * Inflates the pinned-list layout when constructed. On first attach it gets a NotesViewModel from
 * the view-tree store owner and initializes the repository with the organization reference and
 * user id. It then installs a SocialFeedListAdapter and observes loadFeeds(), pushing each emitted
 * list into the adapter. While attached, its listener is StoryDataHolder's feed-change callback,
 * so removals refresh the list. Re-attaching after the view model exists only registers the
 * listener again, so the repository and observer are set up once per view instance.
 */
package com.renrirel.knownuggetssdk.views.stories.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.findViewTreeViewModelStoreOwner
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed
import com.renrirel.knownuggetssdk.utils.DataUtils
import com.renrirel.knownuggetssdk.views.stories.data.StoryDataHolder
import app.databinding.NuggetPinnedListBinding
import app.notes.NotesViewModel

/**
 * Hosts a feed list backed by NotesViewModel. Setup runs when the view is first attached to a window,
 * where its view-tree owners are reachable.
 */
class SocialFeedView : ConstraintLayout, SocialFeedListAdapter.ItemClickListener {
    var binding: NuggetPinnedListBinding? = null

    lateinit var socialFeedViewModel: NotesViewModel

    /**
     * Kept as one instance so onDetachedFromWindow can compare it by identity and leave another
     * view's listener in place.
     */
    private val feedChangeListener = object : StoryDataHolder.StoriesFeedChange {
        override fun onFeedStoriesRemoved() {
            binding?.feedRecyclerView?.adapter?.notifyDataSetChanged()
        }
    }

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }


    private fun observeUserFeed() {
        val lifecycleOwner = findViewTreeLifecycleOwner()
        // With no lifecycle owner in the tree, no observer is added and the adapter never receives
        // a list.
        lifecycleOwner?.let { owner ->
            socialFeedViewModel.loadFeeds().observe(owner) {
                updateAdapterFeed(this, it)
            }
        }
    }

    private fun loadUserFeed() {
        // Runs before setupAdapter and observeUserFeed in onAttachedToWindow, so the repository is
        // initialized before loadFeeds is called.
        val ref = Helper.clientOrgRef(context).child(DataUtils.getOrganization(context))
        socialFeedViewModel.initRepository(ref, Helper.getUserUid(context)!!)
    }

    fun init(context: Context, attrs: AttributeSet?) {
        val inflater = LayoutInflater.from(context)
        binding = NuggetPinnedListBinding.inflate(inflater, this, true)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (::socialFeedViewModel.isInitialized) {
            StoryDataHolder.storiesFeedChange = feedChangeListener
            return
        }
        val viewModelStoreOwner = findViewTreeViewModelStoreOwner()
        socialFeedViewModel = ViewModelProvider(viewModelStoreOwner!!).get(
            NotesViewModel::class.java
        )
        loadUserFeed()
        setupAdapter()
        observeUserFeed()
    }

    private fun setupAdapter() {
        binding?.feedRecyclerView?.adapter = SocialFeedListAdapter(this)
        StoryDataHolder.storiesFeedChange = feedChangeListener
    }

    override fun onDetachedFromWindow() {
        // Identity check: if another view has since installed its own callback, that one is kept.
        if (StoryDataHolder.storiesFeedChange === feedChangeListener) {
            StoryDataHolder.storiesFeedChange = idleFeedChange
        }
        super.onDetachedFromWindow()
    }

    private fun updateAdapterFeed(view: SocialFeedView?, feedList: ArrayList<Feed>?) {
        val adapter = view?.binding?.feedRecyclerView?.adapter as SocialFeedListAdapter
        adapter.setUserFeedItem(feedList!!)
    }

    override fun onItemClickListener(position: Int) {

    }

    companion object {
        /**
         * Shared no-op callback, so after detach StoryDataHolder no longer holds a reference to
         * this view through the listener.
         */
        private val idleFeedChange = object : StoryDataHolder.StoriesFeedChange {
            override fun onFeedStoriesRemoved() {
            }
        }
    }
}
