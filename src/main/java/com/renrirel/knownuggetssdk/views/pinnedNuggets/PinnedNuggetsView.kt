/*
 * Shows the signed-in user's pinned nuggets as a horizontal feed on top of RecyclerViewFeed. The
 * data comes from the pinnedNuggets node under the client org reference, ordered by pinnedAt
 * starting at 10000. A value listener watches only the newest entry, to catch the empty case and
 * to record lastRecentCreatedAt. A child listener loads a window that grows by ten entries for
 * each page. Rendering sorts the feeds with the most recently pinned first and hands them to one
 * of two adapters, chosen by isNewPinnedView. A category other than "all" is fetched through an
 * RPC instead of the live query. The view registers with EventBus when it is built, and on detach
 * it unregisters and removes the value listener.
 */
package com.renrirel.knownuggetssdk.views.pinnedNuggets

import app.feed.adapter.FeedListAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.video.VideoFeedController
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Analytics
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.announcementsnew.AnnouncementV2Activity
import com.renrirel.knownuggetssdk.bus.events.FilterOnAfterTextChangeEvent
import com.renrirel.knownuggetssdk.customViews.CustomLayoutManager
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed
import com.renrirel.knownuggetssdk.modelClasses.feed.FeedItemModel
import com.renrirel.knownuggetssdk.socialfeed.views.SocialFeedDetailActivity
import com.renrirel.knownuggetssdk.utils.DataUtils
import com.renrirel.knownuggetssdk.utils.NuggetUtils
import com.renrirel.knownuggetssdk.utils.SharePrefUtils
import com.renrirel.knownuggetssdk.views.categories.KNCategoriesRPCHelper
import com.renrirel.knownuggetssdk.views.feed.RecyclerViewFeed
import com.renrirel.knownuggetssdk.views.pinnedView.NewPinnedFeedAdapter
import com.renrirel.knownuggetssdk.views.pinnedView.PinnedFeedAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Collections
import java.util.Date
import java.util.HashMap

class PinnedNuggetsView : RecyclerViewFeed {
    /**
     * Query watched by userFeedValueEventListener; both are set in setUserFeedAvailableListener
     * and cleared together in clearUserFeedListener.
     */
    var userFeedAvailableQuery: Query? = null
    /**
     * Paged query that childListener is attached to; it is rebuilt for every page.
     */
    var userFeedQuery: Query? = null
    var userFeedValueEventListener: ValueEventListener? = null
    var autoScrollRecyclerViewHelper: VideoFeedController? = null

    /**
     * Only this constructor calls init after delegating; the other two reach the base constructor
     * without it.
     */
    constructor(context: Context) : this(context, null) {
        init(context, null)
    }

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAtt: Int) : super(
        context,
        attributeSet,
        defStyleAtt
    ) {
        // EventBus throws if the same subscriber registers twice, so the check guards against a
        // repeated registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * The listener is removed only when both the query and the listener exist. Both are then
     * nulled, so a later setup starts from scratch.
     */
    private fun clearUserFeedListener() {
        if (userFeedAvailableQuery != null && userFeedValueEventListener != null) {
            userFeedAvailableQuery!!.removeEventListener(userFeedValueEventListener!!)
        }
        userFeedAvailableQuery = null
        userFeedValueEventListener = null
    }

    override fun setUserFeedAvailableListener() {
        val org = DataUtils.getOrganization(context)
        // Selects at most one child: the entry with the highest pinnedAt among those whose
        // pinnedAt is at least 10000.
        userFeedAvailableQuery =
            Helper.clientOrgRef(context)
                .child(org)
                .child("pinnedNuggets")
                .child(Helper.getUserUid())
                .orderByChild("pinnedAt")
                .startAt(10000.0)
                .limitToLast(1)
        userFeedValueEventListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A null snapshot means no pinned entry matches. Loading is reported done, the red
                // dot flag is reset, any pending load is cancelled, and the status view is shown
                // with only its second flag set.
                if (dataSnapshot.value == null) {
                    listener?.nuggetLoaded()
                    redDotFlag = 0
                    cancelPendingLoad()
                    updateStatusView(false, true, false, false)
                    return
                }
                // Because of limitToLast(1) this loop sees at most one child, so
                // lastRecentCreatedAt ends up holding the newest pinned entry's createdAt.
                for (feedSnapshot in dataSnapshot.children) {
                    feedSnapshot?.let {
                        try {
                            // Only map-valued children are parsed. Scalar values are skipped, and
                            // any parse failure is swallowed by the catch below.
                            if (it.value != null && it.value!!::class.java == HashMap::class.java) {
                                val feedItem = it.getValue(FeedItemModel::class.java)
                                feedItem?.let {
                                    lastRecentCreatedAt = it.createdAt
                                }
                            }
                        } catch (ex: Exception) {
                            // Entries that cannot be parsed are skipped.
                        }
                    }
                }
            }

            override fun onCancelled(error: DatabaseError) {
                // On cancellation the listener detaches itself, but the fields keep their
                // references until clearUserFeedListener runs.
                userFeedAvailableQuery?.removeEventListener(this)
            }
        }

        userFeedAvailableQuery?.addValueEventListener(userFeedValueEventListener!!)
    }

    override fun attachFeedListeners() {
        val orgName = DataUtils.getOrganization(context)
        // Nothing is queried unless both a user and a user uid are available.
        if (Helper.getUser(context) != null && Helper.getUserUid(context) != null) {
            // The listener is detached from the previous query before the query is replaced, so it
            // never listens to two windows at once.
            childListener?.let { userFeedQuery?.removeEventListener(it) }
            userFeedQuery =
                Helper.clientOrgRef(context)
                    .child(orgName)
                    .child("pinnedNuggets")
                    .child(Helper.getUserUid())
                    .orderByChild("pinnedAt")
                    .startAt(10000.0)
                    .limitToLast((paginationIncrementer * 10))
            // The load-more indicator appears only when a page after the first is requested.
            if (paginationIncrementer > 1) {
                showLoadMoreIndicator()
            }
            if (childListener != null && userFeedQuery != null) {
                userFeedQuery!!.addChildEventListener(childListener!!)
            }
        }
    }

    /**
     * Hides the pinned section; used when the filter RPC is cancelled.
     */
    fun setFeedNoPinnedAnnouncement() {
        pinnedLayout?.visibility = View.GONE
    }

    /**
     * The empty state here hides every status element rather than showing a message.
     */
    override fun showEmptyState() {
        statusCard.visibility = View.GONE
        progressBar.visibility = View.GONE
        statusText.visibility = View.GONE
        retryButton.visibility = View.GONE

    }

    /**
     * Asks the RPC helper for items of the selected category. Each item received goes to
     * loadFeedItem, and a cancellation hides the pinned section.
     */
    override fun fetchFilteredFeed() {
        KNCategoriesRPCHelper().feedFilterRPC(
            context,
            classificationType,
            0,
            true,
            selectedCategoryId,
            object : KNCategoriesRPCHelper.FilterDataListener {
                override fun onFilterDataReceived(filteredMap: FeedItemModel) {
                    loadFeedItem(filteredMap)
                }

                override fun onFilteredDataCancelled() {
                    setFeedNoPinnedAnnouncement()
                }
            })
    }

    /**
     * Clears the feeds, loadedModels and the adapter's items, and goes back to the first page of
     * ten.
     */
    override fun resetFeeds() {
        feeds.clear()
        loadedModels.clear()
        adapter.clearFeedListItems()
        adapter.notifyDataSetChanged()
        paginationIncrementer = 1
    }

    override fun renderFeeds() {
        searchCard?.visibility = View.GONE
        updateStatusView(false, false, false, true)
        // With no feeds, the empty feed is shown, and in the new pinned layout the whole section
        // is hidden as well.
        if (feeds.isEmpty()) {
            showEmptyFeed()
            if (isNewPinnedView) {
                pinnedLayout?.visibility = View.GONE
            }
            return
        }
        if (isNewPinnedView) {
            pinnedLayout?.let {
                it.visibility = View.VISIBLE
                pinnedTitle?.visibility = View.VISIBLE
            }
        }
        showFeedList()
        adapter?.let {
            // Sorts by pinnedAt in descending order. For example, entries pinned at 2000 and 1000
            // end up in the order 2000, 1000.
            Collections.sort(feeds) { feed, feed1 -> Date(feed1.pinnedAt).compareTo(Date(feed.pinnedAt)) }
            it.setFeeds(feeds)
            if (classificationType.equals(
                    "tasklist",
                    true
                ) || classificationType.equals("tasklist_shared", true)
            ) it.setTodoPage(true) else it.setTodoPage(
                false
            )
            it.setDeadLineBuffer(deadLineBuffer)
            it.notifyDataSetChanged()
            // The filter is applied again after the adapter is refreshed, so the new list is
            // filtered too.
            reapplyFilter()
        }
    }

    fun callCategoriesSearch(categorySelected: String) {
        selectedCategoryId = categorySelected
        // Resetting first also returns paging to page 1 before either source loads.
        resetFeeds()
        // "all", in any case, uses the live Firebase query; any other id goes through the filter
        // RPC.
        if (selectedCategoryId.equals("all", true)) {
            attachFeedListeners()
        } else {
            fetchFilteredFeed()
        }
    }

    override fun scheduleTimeout() {
        // A timeout only updates the status view, with the same flags that renderFeeds uses.
        updateStatusView(false, false, false, true)
    }

    override fun initAdapter() {
        adapter = if (isNewPinnedView) {
            NewPinnedFeedAdapter(context, true)
        } else {
            PinnedFeedAdapter(this.context, true)
        }
        // The controller receives the same feeds list and recyclerView, so it sees every change
        // made to feeds.
        autoScrollRecyclerViewHelper = VideoFeedController(this.feeds, this@PinnedNuggetsView.recyclerView, this.context)
        recyclerView.setLayoutManager(object : CustomLayoutManager(this@PinnedNuggetsView.context, RecyclerView.HORIZONTAL, false){
            override fun onLayoutCompleted(state: RecyclerView.State?) {
                super.onLayoutCompleted(state)
                feeds.size
            }
        })
        recyclerView.adapter = adapter
        // Paging continues only when the reported position equals feeds.size. For example, with 10
        // loaded items, position 10 raises the page to 2 and re-queries with limitToLast(20). For
        // a specific category the counter still increases, but nothing more is fetched here.
        adapter.setOnBottomReachedListener(object : RecyclerViewFeed.OnBottomReachedListener {
            override fun onBottomReached(position: Int) {
                if (position % 10 == 0 || position != 0) {
                    if (position == feeds.size) {
                        paginationIncrementer++
                        if (selectedCategoryId?.isEmpty() == false && !selectedCategoryId.equals(
                                "all",
                                true
                            )
                        ) {
                            return
                        } else {
                            attachFeedListeners()
                        }
                    }
                }
            }
        })

        adapter.setListener(object : FeedListAdapter.FeedItemListener {
            override fun onFeedItemClicked(feed: Feed, position: Int) {
                Log.d("SelectedNuggetId", "" + feed.nugget?.key)
                // Clicks on items without a nugget are ignored.
                if (feed.nugget == null) {
                    return
                }
                // Records the open event and sends analytics tagged v2_sh_pinned_opened before any
                // navigation.
                Helper.recordNuggetOpenEvent(context, feed.nugget.key, "FeedView")
                val args1 = Bundle()
                args1.putString("id", feed.nugget.key)
                args1.putString("name", feed.nugget.name)
                args1.putString("nugget_type", feed.nugget.type)
                args1.putString("classification_type", feed.nugget.classificationType)
                args1.putString("category", "v2_sh_pinned_opened")
                Analytics.selectContentAnalytics(context, args1)
                val args = Bundle()
                args.putSerializable("nugget", feed.nugget)
                args.putSerializable("author", feed.author)
                args.putBoolean("isFav", feed.isBookmarked)
                args.putBoolean("isLiked", feed.isLiked)
                args.putBoolean("isFromFeed", true)
                args.putString("classificationType", "general")
                args.putBoolean("shouldShowMicroNot", true)
                args.putBoolean("isConsumed", feed.isRead)
                if (feed.nugget == null) {
                    return
                }
                // Copies the feed's timestamps onto the nugget object itself, so every screen that
                // receives the nugget sees them.
                feed.nugget.feedCreatedAt = feed.createdAt
                feed.nugget.feedAgreedAt = feed.feedAgreedAt
                feed.nugget.feedConsumedAt = feed.consumedAt
                // Quiz and task list nuggets open through openNuggetActivity with the view's own
                // classificationType. They return here even when no listener is set.
                if (feed.nugget.type == "quiz" || feed.nugget.type == "tasklist" || feed.nugget.type == "tasklist_shared") {
                    if (listener != null) {
                        val args2 = Bundle()
                        args2.putSerializable("nugget", feed.nugget)
                        args2.putSerializable("author", feed.author)
                        args2.putBoolean("isFav", feed.isBookmarked)
                        args2.putBoolean("isLiked", feed.isLiked)
                        args2.putBoolean("isFromFeed", true)
                        args2.putString("classificationType", classificationType)
                        args2.putBoolean("shouldShowMicroNot", true)
                        args2.putBoolean("isConsumed", feed.isRead)
                        openNuggetActivity(args2)
                    }
                    return
                }
                // A null or empty classificationType falls back to "general".
                if ((classificationType == null || classificationType!!.isEmpty())) {
                    args.putString("classificationType", "general")
                } else {
                    args.putString("classificationType", classificationType)
                }
                // The kn_social_feed preference chooses the social detail screen over the pinned
                // announcement pages.
                if (SharePrefUtils.getBoolean(context, "Knownuggets", "kn_social_feed", false)) {
                    val intent = Intent(context, SocialFeedDetailActivity::class.java)
                    intent.putExtra("feed", feed)
                    intent.putExtra("fromComment", false)
                    context.startActivity(intent)
                } else {
                    // The whole feed list is handed to AnnouncementV2Activity before NuggetUtils
                    // is called with the clicked position.
                    AnnouncementV2Activity.setFeedToAnnouncement(feeds)
                    NuggetUtils.onPinnedNuggetItemClicked(context, classificationType, args, position)
                }
            }

            override fun onMoreButtonClicked(feed: Feed, position: Int) {
                // The more button opens the options for that feed item and position.
                showFeedOptions(feed, position)
            }

            override fun onLongClicked(feed: Feed, position: Int) {
            }
        })
    }

    /**
     * Delivered on the main thread while the constructor's EventBus registration is in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAfterTextChange(filterOnAfterTextChangeEvent: FilterOnAfterTextChangeEvent) {
        if (filterOnAfterTextChangeEvent.pageType == "feed") {
        }
    }

    fun onPauseView() {
    }

    fun onResumeView() {
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unregisters from EventBus and detaches the availability listener so that neither keeps
        // delivering to a view that is off screen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        clearUserFeedListener()
    }
}
