/*
 * Shows feed items in a RecyclerView with two fixed header rows in front of them. When filtering
 * is off, position 0 is a SuperHomeHeaderView and position 1 is a feed header that shows an empty,
 * loading or hidden message. Every later position is shifted back by two to index
 * filteredFeedItems. When filtering is on, there are no header rows and positions index the list
 * directly. getItemViewType turns each position into a numeric type, mostly from the nugget type
 * string. onCreateViewHolder builds the matching holder, and onBindViewHolder hands it the Feed at
 * the shifted index. All of them read filtering, filteredFeedItems and loadingFooterAdded from
 * FeedRVAdapter, so these three methods must apply the same shift.
 */
package com.renrirel.knownuggetssdk.adapters.feed

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.adapters.feed.viewHolders.AudioFeedVH
import com.renrirel.knownuggetssdk.adapters.feed.viewHolders.AudioImageFeedVH
import com.renrirel.knownuggetssdk.adapters.feed.viewHolders.FeedHeaderVH
import com.renrirel.knownuggetssdk.adapters.feed.viewHolders.IssueViewHolder
import com.renrirel.knownuggetssdk.adapters.feed.viewHolders.NewTaskVH
import com.renrirel.knownuggetssdk.adapters.feed.viewHolders.PlayListFeedVH
import com.renrirel.knownuggetssdk.adapters.feed.viewHolders.PosterVH
import com.renrirel.knownuggetssdk.adapters.feed.viewHolders.QuizFeedVH
import com.renrirel.knownuggetssdk.adapters.feed.viewHolders.SuperHomeHeaderVH
import com.renrirel.knownuggetssdk.adapters.feed.viewHolders.TaskListFeedVH
import com.renrirel.knownuggetssdk.adapters.feed.viewHolders.TextFeedVH
import com.renrirel.knownuggetssdk.adapters.feed.viewHolders.TextImageFeedVH
import com.renrirel.knownuggetssdk.adapters.feed.viewHolders.VideoFeedVH
import com.renrirel.knownuggetssdk.adapters.feed.viewHolders.YoutubeFeedVH
import com.renrirel.knownuggetssdk.adapters.viewHolder.ProgressVH
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed
import com.renrirel.knownuggetssdk.views.superHome.SuperHomeHeaderView

class NewFeedRVAdapter : FeedRVAdapter {
    /**
     * Set when a type-14 row is created, and replaced if another one is created. Until then
     * onPause and onResume do nothing.
     */
    private var superHomeHeaderView: SuperHomeHeaderView? = null
    /**
     * Stored only by the third constructor.
     */
    private var headerFragmentListener: HeaderFragmentListener? = null

    constructor(context: Context?) : super(context)

    /**
     * isPinnedView is passed straight to FeedRVAdapter.
     */
    constructor(context: Context?, isPinnedView : Boolean) : super(context, isPinnedView)

    constructor(context: Context?, headerFragmentListener: HeaderFragmentListener) : super(context) {
        this.headerFragmentListener = headerFragmentListener
    }

    /**
     * Forwards the pause to the most recently created super-home header view, if there is one.
     */
    fun onPause() {
        superHomeHeaderView?.onPause()
    }

    fun onResume() {
        superHomeHeaderView?.onResume()
    }

    override fun getFeedLayoutId(): Int = R.layout.super_feed_list_item

    override fun getItemCount(): Int {
        // A null list counts as zero rows. The row count is the list's own size, with no extra
        // rows added for the headers.
        return if (filteredFeedItems != null) filteredFeedItems.size else 0
    }

    /**
     * The checks run in order, so positions 0 and 1 stay header types (14 and 15) even when a
     * loading footer is present. Type 9, the progress footer, applies only to the last position
     * and only while loadingFooterAdded is true.
     */
    override fun getItemViewType(pos: Int): Int {
        if (pos == 0 && !filtering) {
            return 14
        }
        return if (pos == 1 && !filtering) {
            15
        } else if (pos == filteredFeedItems.size - 1 && loadingFooterAdded) {
            9
        } else {
            // Example: with filtering off, pos 5 reads filteredFeedItems[3]. Positions 0 and 1
            // reach this point only while filtering, and then they are used unchanged.
            var posUpdated = pos
            if (!filtering) {
                if (posUpdated > 1) {
                    posUpdated--
                    posUpdated--
                }
            }

            // A null nugget or a null type yields 0, the plain-text type, and so does any
            // unrecognised string. The four incident strings all map to 10, and both tasklist
            // strings map to 7.
            when ((filteredFeedItems[posUpdated] as Feed).nugget?.type ?: return 0) {
                "image-text" -> 1
                "youtube" -> 5
                "audio-only" -> 2
                "image-audio" -> 3
                "playlist" -> 6
                "video-only" -> 4
                "tasklist_shared", "tasklist" -> 7
                "quiz" -> 8
                "incident-video-only", "incident-image-text", "incident-text-only", "incident-audio-only" -> 10
                "shared_task" -> 12
                "banner-image" -> 13
                else -> 0
            }
        }
    }

    /**
     * Takes the holder's stored itemViewType, shifts pos back by two when not filtering and pos >
     * 1, and passes the Feed at that index to the holder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        var pos = pos
        Log.d("bindViewHolder", "POS $pos SIZE" + filteredFeedItems.size)

        // Runs when the last row is bound. The bottom listener is called four times, with pos-1,
        // pos-2, pos and pos+1 in that order. The bookmarks listener is called once, with pos+1.
        // Each call happens only if that listener is set.
        if (pos == filteredFeedItems.size - 1) {
            recyclerViewBottomListener?.let {
                recyclerViewBottomListener?.onBottomReached(pos - 1)
                recyclerViewBottomListener?.onBottomReached(pos - 2)
                recyclerViewBottomListener?.onBottomReached(pos)
                recyclerViewBottomListener?.onBottomReached(pos + 1)
            }
            bookmarksBottomListener?.let {
                bookmarksBottomListener?.onBottomReached(pos + 1)
            }
        }

        // Each branch casts to the holder class that onCreateViewHolder created for that type.
        // Types 9 and 14 have no branch, so the progress row and the super-home header row get no
        // binding.
        when (holder.itemViewType) {
            0 -> {
                val textFeedVH = holder as TextFeedVH
                textFeedVH.setIsNewFeedView(true)
                // Uses the same shift as getItemViewType, so the Feed bound here is the one whose
                // nugget type picked this holder.
                if (!filtering) {
                    if (pos > 1) {
                        pos--
                        pos--
                    }
                }
                textFeedVH.setTextItem(filteredFeedItems[pos] as Feed, false)
            }
            1 -> {
                val textImageFeedVH = holder as TextImageFeedVH
                textImageFeedVH.setIsNewFeedView(true)
                if (!filtering) {
                    if (pos > 1) {
                        pos--
                        pos--
                    }
                }
                textImageFeedVH.setTextImageItem(filteredFeedItems[pos] as Feed, false)
            }
            2 -> {
                val audioFeedVH = holder as AudioFeedVH
                audioFeedVH.setIsNewFeedView(true)
                if (!filtering) {
                    if (pos > 1) {
                        pos--
                        pos--
                    }
                }
                audioFeedVH.setAudioItem(filteredFeedItems[pos] as Feed, false)
            }
            3 -> {
                val audioImageFeedVH = holder as AudioImageFeedVH
                audioImageFeedVH.setIsNewFeedView(true)
                if (!filtering) {
                    if (pos > 1) {
                        pos--
                        pos--
                    }
                }
                audioImageFeedVH.setAudioImageItem(filteredFeedItems[pos] as Feed, false)
            }
            4 -> {
                val videoFeedVH = holder as VideoFeedVH
                videoFeedVH.setIsNewFeedView(true)
                if (!filtering) {
                    if (pos > 1) {
                        pos--
                        pos--
                    }
                }
                videoFeedVH.setVideoItem(filteredFeedItems[pos] as Feed, false)
            }
            5 -> {
                val youtubeFeedVH = holder as YoutubeFeedVH
                youtubeFeedVH.setIsNewFeedView(true)
                if (!filtering) {
                    if (pos > 1) {
                        pos--
                        pos--
                    }
                }
                youtubeFeedVH.setYoutubeItem(filteredFeedItems[pos] as Feed, false)
            }
            6 -> {
                val playListFeedVH = holder as PlayListFeedVH
                playListFeedVH.setIsNewFeedView(true)
                if (!filtering) {
                    if (pos > 1) {
                        pos--
                        pos--
                    }
                }
                playListFeedVH.setPlayListItem(filteredFeedItems[pos] as Feed, false)
            }
            7 -> {
                val taskListFeedVH = holder as TaskListFeedVH
                taskListFeedVH.setIsNewFeedView(true)
                if (!filtering) {
                    if (pos > 1) {
                        pos--
                        pos--
                    }
                }
                // deadLineBuffer comes from FeedRVAdapter and is passed along with the task-list
                // feed.
                taskListFeedVH.setTaskListItem(filteredFeedItems[pos] as Feed, deadLineBuffer, false)
            }
            8 -> {
                val quizFeedVH = holder as QuizFeedVH
                quizFeedVH.setIsNewFeedView(true)
                if (!filtering) {
                    if (pos > 1) {
                        pos--
                        pos--
                    }
                }
                quizFeedVH.setQuizItem(filteredFeedItems[pos] as Feed, false)
            }
            10 -> {
                val issueViewHolder = holder as IssueViewHolder
                // The issue holder receives the followingTab flag instead of setIsNewFeedView.
                issueViewHolder.isFollowingTab(followingTab)
                if (!filtering) {
                    if (pos > 1) {
                        pos--
                        pos--
                    }
                }
                issueViewHolder.setIssueItem(filteredFeedItems[pos] as Feed)
            }
            // The new-task holder is bound without setIsNewFeedView.
            12 ->{
                if (!filtering) {
                    if (pos > 1) {
                        pos--
                        pos--
                    }
                }
                (holder as NewTaskVH).setIssueItem(filteredFeedItems[pos] as Feed)
            }
            13 -> {
                val posterVH = holder as PosterVH
                posterVH.setIsNewFeedView(true)
                if (!filtering) {
                    if (pos > 1) {
                        pos--
                        pos--
                    }
                }
                posterVH.setTextImageItem(filteredFeedItems[pos] as Feed, false)
            }
            15 -> {
                val feedHeaderVH = holder as FeedHeaderVH
                // Checks the raw list, not a shifted position. With exactly two entries, the empty
                // message shows if the first Feed's classificationType is "TimeOut"; otherwise the
                // loading message shows. Any other size hides the message.
                if (filteredFeedItems.size == 2 && (filteredFeedItems[0] as Feed).classificationType != null && (filteredFeedItems[0] as Feed).classificationType == "TimeOut") {
                    feedHeaderVH.showEmptyMessage()
                } else if (filteredFeedItems.size == 2) {
                    feedHeaderVH.showLoadingMessage()
                } else {
                    feedHeaderVH.hideEmptyMessage()
                }
            }
        }
    }

    /**
     * Card types share feedLayoutId. The progress, issue and new-task types use their own layout
     * ids from FeedRVAdapter. The two header types build their views here. Any type not listed,
     * such as 11, throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val feedLayout = feedLayoutId
        val progressBarLayout = progressLayoutId
        val issueLayout = issueLayoutId
        var viewHolder: RecyclerView.ViewHolder
        when (viewType) {
            0 -> {
                // Inflating against parent with attachToRoot false gives the view the parent's
                // layout params, but leaves attaching it to the RecyclerView.
                val view = inflater.inflate(feedLayout, parent, false)
                viewHolder = TextFeedVH(view, listener)
            }
            1 -> {
                val view = inflater.inflate(feedLayout, parent, false)
                viewHolder = TextImageFeedVH(view, listener)
            }
            2 -> {
                val view = inflater.inflate(feedLayout, parent, false)
                viewHolder = AudioFeedVH(view, listener)
            }
            3 -> {
                val view = inflater.inflate(feedLayout, parent, false)
                viewHolder = AudioImageFeedVH(view, listener)
            }
            4 -> {
                val view = inflater.inflate(feedLayout, parent, false)
                viewHolder = VideoFeedVH(view, listener)
            }
            5 -> {
                val view = inflater.inflate(feedLayout, parent, false)
                viewHolder = YoutubeFeedVH(view, listener)
            }
            6 -> {
                val view = inflater.inflate(feedLayout, parent, false)
                viewHolder = PlayListFeedVH(view, listener)
            }
            7 -> {
                val view = inflater.inflate(feedLayout, parent, false)
                viewHolder = TaskListFeedVH(view, listener)
            }
            8 -> {
                val view = inflater.inflate(feedLayout, parent, false)
                viewHolder = QuizFeedVH(view, listener)
            }
            9 -> {
                val view = inflater.inflate(progressBarLayout, parent, false)
                viewHolder = ProgressVH(view)
            }
            10 -> {
                val view = inflater.inflate(issueLayout, parent, false)
                // The issue holder also receives recyclerViewFeed from FeedRVAdapter along with
                // the shared listener.
                viewHolder = IssueViewHolder(view, recyclerViewFeed, listener)
            }
            12 -> {
                val view = inflater.inflate(newTaskLayoutId, parent, false)
                viewHolder = NewTaskVH(view, listener)
            }
            13 -> {
                val view = inflater.inflate(feedLayout, parent, false)
                viewHolder = PosterVH(view, listener)
            }
            14 -> {
                // Built in code rather than inflated, and stored so that onPause and onResume can
                // reach it.
                superHomeHeaderView = SuperHomeHeaderView(parent.context)
                viewHolder = SuperHomeHeaderVH(superHomeHeaderView as SuperHomeHeaderView)
            }
            15 -> {
                // Its message state is set later, in the type-15 branch of onBindViewHolder.
                val headerView = inflater.inflate(R.layout.view_feed_header, parent, false)
                viewHolder = FeedHeaderVH(headerView)
            }
            else -> throw RuntimeException("Invalid view type $viewType")
        }
        return viewHolder
    }

    /**
     * A callback that receives a container id. A host passes its implementation through the third
     * constructor.
     */
    interface HeaderFragmentListener {
        fun onHeaderFragment(containerId: Int)
    }
}
