/*
 * Shows one story feed: it loads the feed's nugget data when missing, then binds the time, title,
 * counts, segment bar, a card pager that ignores swipes, and the comment and like buttons. Card
 * fragments in the pager report back through the card callbacks, which drive the segment bar,
 * pager position, overlay fading and consumption tracking. The feed and listener must be set
 * through setStoryFeedDataAndListener before the view is created, because loading starts in
 * onViewCreated. The feed object is shared state: taps, card callbacks and remote count listeners
 * all write to it. The remote listeners are removed in onDestroy.
 */
package com.renrirel.knownuggetssdk.views.stories.views

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.databinding.StoryCardContainerBinding
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.HelperFunctions
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.lms.views.customviews.comment.CommentBottomSheet
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo
import com.renrirel.knownuggetssdk.modelClasses.stories.StoriesCard
import com.renrirel.knownuggetssdk.modelClasses.stories.StoriesUserFeed
import com.renrirel.knownuggetssdk.modelClasses.stories.StoryNugget
import com.renrirel.knownuggetssdk.stories.data.StoriesAnalyticsHelper
import com.renrirel.knownuggetssdk.utils.NuggetAttributesUtils
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getBoolean
import com.renrirel.knownuggetssdk.views.stories.data.StoriesDataHelper
import com.renrirel.knownuggetssdk.views.stories.data.StoryDataHolder

class StoriesFragment : Fragment(), StoriesCardFragment.StoriesCardCallbacks {
    /**
     * Null until onCreateView runs, so every use goes through a safe call.
     */
    var binding: StoryCardContainerBinding? = null
    private var feed: StoriesUserFeed? = null
    private var listener: StoriesListener? = null
    /**
     * Keeps the pending fade-out so that a later scheduleOverlayHide call can cancel it.
     */
    private var hideRunnable: Runnable? = null
    /**
     * Set when the nugget becomes consumed or the pager restarts at card 0; onResume then calls
     * resumeAtConsumedCard again.
     */
    private var resumePending: Boolean = false
    /**
     * Bound to the main looper, so the delayed fade-out runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var helperFunctions = HelperFunctions()
    private val dataHelper = StoriesDataHelper()

    /**
     * if storyData is already loaded, populate the UI
     * otherwise, do api call and get story data
     * and then populate the UI
     */
    private fun loadStoryNugget() {
        // The nugget is fetched by the feed key only when nuggetData is absent; otherwise binding
        // happens at once.
        if (feed?.nuggetData == null) {
            feed?.let {
                StoryDataHolder.fetchStoryNugget(
                    requireContext(),
                    it.key,
                    object : StoryDataHolder.StoryNuggetListener {
                        // Hides the loader, shows the toast only while a context is still
                        // attached, then finishes the host activity.
                        override fun onFeedFailed() {
                            binding?.loadingView?.visibility = View.GONE
                            val ctx = context ?: return
                            Toast.makeText(
                                ctx,
                                "Data Not Found, Try Again",
                                Toast.LENGTH_SHORT,
                            ).show()
                            activity?.finish()
                        }

                        // Binds from feed.nuggetData rather than from the storyNugget argument.
                        override fun onFeedSuccess(storyNugget: StoryNugget?) {
                            bindStoryInfo()
                            binding?.loadingView?.visibility = View.GONE
                        }
                    })
            }
        } else {
            binding?.loadingView?.visibility = View.GONE
            bindStoryInfo()
        }
    }

    /**
     * The flag is flipped before analytics are raised, so consume analytics fire at most once per
     * feed; an already consumed feed only sets resumePending.
     */
    private fun markNuggetConsumed() {
        resumePending = true
        if (feed?.nuggetConsumed == false) {
            feed?.nuggetConsumed = true
            raiseConsumeAnalytics()
        }
    }

    private fun raiseConsumeAnalytics() {
        feed?.let {
            StoriesAnalyticsHelper.raiseConsumeAnalytics(requireContext(), it)
        }
    }

    private fun raiseStartedAnalytics() {
        feed?.nuggetData?.let {
            StoriesAnalyticsHelper.raiseStartedAnalytics(requireContext(), it)
        }
    }

    private fun observeCommentCount() {
        dataHelper.setCommentCountListener(
            context,
            feed!!.key,
            helperFunctions,
            object : StoriesDataHelper.StoryCommentCountCallback {
                // Writes the remote count into the model as well as the text, so later reads of
                // nuggetData.comments see it.
                override fun onCommentCountChanged(commentsCount: Long) {
                    feed?.nuggetData?.comments = commentsCount
                    binding?.commentCountText?.text = commentsCount.toString()
                }
            }
        )
    }

    private fun observeLikeCount() {
        dataHelper.setLikeCountListener(
            context,
            feed!!.key,
            helperFunctions,
            object : StoriesDataHelper.StoryLikeCountCallback {
                // Also updates nuggetData.likes, which is the value the like button's click
                // handler re-reads into the count text.
                override fun onLikeCountChanged(likeCount: Long) {
                    binding?.likeCountText?.text = likeCount.toString()
                    feed?.nuggetData?.likes = likeCount
                }
            },
        )
    }

    /**
     * Draws the icon from the cached isLiked first; the asynchronous liked check below later
     * corrects it.
     */
    private fun setupLikeButton() {
        updateLikeIcon()
        binding?.likeCountText?.text = feed?.nuggetData?.likes.toString()
        val nugget =
            Nugget().apply {
                key = feed?.key
                classificationType = feed?.nuggetData?.classificationType
            }
        binding?.likeButton?.setOnClickListener {
            // Flips isLiked at once, before the remote like or unlike call, and logs "like" or
            // "unlike" with the nugget key.
            if (feed?.isLiked == true) {
                feed?.isLiked = false
                NuggetAttributesUtils.unLikeNugget(context, nugget, true)
                StoriesAnalyticsHelper.raiseLikesAnalytics(requireContext(), nugget.key, "unlike")
            } else {
                feed?.isLiked = true
                NuggetAttributesUtils.likeNugget(context, nugget, true)
                StoriesAnalyticsHelper.raiseLikesAnalytics(requireContext(), nugget.key, "like")
            }
            // Shows nuggetData.likes, which the tap itself does not change; the new number appears
            // only when the like-count listener fires.
            binding?.likeCountText?.text = feed?.nuggetData?.likes.toString()
            updateLikeIcon()
        }
        // Takes the liked state from the task result; the continuation returns null because it
        // needs a return value.
        NuggetAttributesUtils.isNuggetLiked(context, nugget).continueWith { task ->
            feed?.isLiked = task.result as Boolean
            updateLikeIcon()
            null
        }
    }

    private fun setupSegmentBar() {
        feed?.nuggetData?.storiesCardList?.let {
            binding?.segmentBar?.setSegmentCount(it.size)
        }
    }

    /**
     * Comments are shown only when the SDK-wide setting allows them and the nugget's
     * "allowComments" preference, which defaults to false, is true.
     */
    private fun setupCommentButton() {
        val shouldAllowComments =
            KnowNuggetsSDK.getInstance().isCommentingAllowed &&
                feed?.nuggetData?.preferences?.getBoolean(
                    "allowComments",
                    false,
                )!!
        binding?.commentButton?.visibility = if (shouldAllowComments) View.VISIBLE else View.GONE
        binding?.commentCountText?.text = feed?.nuggetData?.comments.toString()
        // Opening the comment sheet also pauses the current card until the sheet is dismissed.
        binding?.commentButton?.setOnClickListener {
            val commentSheet = CommentBottomSheet(requireContext())
            feed?.nuggetData?.let { commentSheet.showBottomSheet(it) }
            pauseAndResumeChildFragment(commentSheet)
        }
    }

    private fun setupViewPager() {
        // Swallow touches so the pager cannot be swiped by the user
        binding?.storiesPager?.setOnTouchListener { v, event ->
            true
        }
        // Stops the pager from restoring its own saved position; the position comes from
        // resumeAtConsumedCard instead.
        binding?.storiesPager?.setSaveFromParentEnabled(false)
        binding?.storiesPager?.adapter =
            feed?.nuggetData?.storiesCardList?.let {
                StoriesCardViewPageAdapter(
                    this,
                    it,
                    this@StoriesFragment,
                    feed?.key,
                )
            }
        resumeAtConsumedCard()
    }

    private fun setupClickListeners() {
        binding?.closeButton?.setOnClickListener {
            activity?.finish()
        }

        loadStoryNugget()
    }

    /**
     * An unfinished nugget resumes at consumedCard; for example, consumedCard = 2 opens card 2 and
     * passes 2 to setCompletedSegments. A consumed nugget restarts at card 0 and sets
     * resumePending.
     */
    private fun resumeAtConsumedCard() {
        if (feed?.nuggetConsumed == false) {
            feed?.nuggetData?.let {
                binding?.storiesPager?.setCurrentItem(it.consumedCard, false)
                setCompletedSegment(it.consumedCard)
            }
        } else {
            binding?.storiesPager?.setCurrentItem(0, false)
            setCompletedSegment(0)
            resumePending = true
        }
    }

    private fun updateLikeIcon() {
        if (feed?.isLiked == true) {
            binding?.likeIcon?.setImageDrawable(
                requireContext().getDrawable(AppResources.drawable.iv_like_green),
            )
        } else {
            binding?.likeIcon?.setImageDrawable(
                requireContext().getDrawable(AppResources.drawable.iv_like_white),
            )
        }
    }

    /**
     * When no card is left unconsumed, the whole nugget is marked consumed. Otherwise consumedCard
     * moves forward only when the consumed card is the current one: with consumedCard = 1,
     * consuming card 1 gives 2, while replaying card 0 leaves it at 1.
     */
    override fun onCardConsumed(consumedPosition: Long) {
        if (findUnconsumedCard() == null) {
            markNuggetConsumed()
        } else if (feed?.nuggetData!!.consumedCard == consumedPosition.toInt()) {
            feed?.nuggetData?.consumedCard = consumedPosition.toInt().plus(1)
        }
    }

    /**
     * Pausing also starts the one-second fade of the overlay; resuming cancels that fade and
     * restores full opacity.
     */
    override fun onCardPausedOrEnd(onPaused: Boolean) {
        if (onPaused) {
            binding?.segmentBar?.pause()
        } else {
            binding?.segmentBar?.resume()
        }
        scheduleOverlayHide(onPaused)
    }

    override fun onCardStarted(
        timePerCard: Long,
        storyTitle: String,
    ) {
        // Each card start runs its segment for timePerCard and shows the overlay again.
        binding?.segmentBar?.playSegment(timePerCard)
        binding?.titleText?.text = storyTitle
        scheduleOverlayHide(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = StoryCardContainerBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * The listeners are removed through the same helperFunctions instance they were registered
     * with.
     */
    override fun onDestroy() {
        super.onDestroy()
        dataHelper.removeCommentCountListener(helperFunctions)
        dataHelper.removeLikeCountListener(helperFunctions)
    }

    /**
     * A right tap goes to the next card and a left tap to the previous one; past either end, the
     * listener is asked to change story. For example, with 3 cards on card 2, a right tap gives
     * nextPosition 3, which is not below 3, so onNextStory(true) is called.
     */
    override fun onItemClicked(isRight: Boolean) {
        val pager = binding?.storiesPager ?: return
        if (isRight) {
            val nextPosition = pager.currentItem.plus(1)
            if (nextPosition < feed?.nuggetData?.storiesCardList?.size!!) {
                setCompletedSegment(nextPosition)
                pager.setCurrentItem(nextPosition, false)
            } else {
                listener?.onNextStory(isRight)
            }
        } else {
            val prevPosition = pager.currentItem.minus(1)
            if (prevPosition > -1) {
                setCompletedSegment(prevPosition)
                pager.setCurrentItem(prevPosition, false)
            } else {
                listener?.onNextStory(isRight)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The host is cast to StoriesActivity; while its backFromRedirection flag is true, neither
        // repositioning nor started analytics happen.
        if (!(activity as StoriesActivity).backFromRedirection) {
            if (resumePending) {
                resumeAtConsumedCard()
            }
            raiseStartedAnalytics()
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        setupClickListeners()
    }

    /**
     * Returns this so that it can be chained right after construction.
     */
    fun setStoryFeedDataAndListener(
        storiesUserFeed: StoriesUserFeed,
        storiesListener: StoriesListener,
    ): StoriesFragment {
        this.feed = storiesUserFeed
        this.listener = storiesListener
        return this
    }

    /**
     * Finds the visible card fragment by the tag "f" plus the pager position. It calls
     * onPauseContent(false) now and onPauseContent(true) when the sheet is dismissed; if no
     * StoriesCardFragment is found, nothing is paused and no dismiss callback is set.
     */
    private fun pauseAndResumeChildFragment(commentBottomSheet: CommentBottomSheet) {
        val fragment =
            childFragmentManager.findFragmentByTag("f" + binding?.storiesPager?.currentItem)
        if (fragment is StoriesCardFragment) {
            fragment.onPauseContent(false)
            commentBottomSheet.commentBottomCallBack =
                object : CommentBottomSheet.CommentBottomCallBack {
                    override fun onDismiss() {
                        fragment.onPauseContent(true)
                    }
                }
        }
    }

    private fun setCompletedSegment(currentItem: Int) {
        binding?.segmentBar?.setCompletedSegments(currentItem)
    }

    /**
     * The segment count is set before the pager, because setupViewPager calls
     * resumeAtConsumedCard, which marks completed segments on the bar.
     */
    private fun bindStoryInfo() {
        feed?.createdAt?.let {
            binding?.timeText?.text = TimeAgo.getTimeAgoBites(context, it)
        }
        feed?.nuggetData?.comments?.let {
            binding?.commentCountText?.text = it.toString()
        }
        feed?.nuggetData?.likes?.let {
            binding?.likeCountText?.text = it.toString()
        }
        feed?.nuggetData?.name?.let {
            binding?.titleText?.text = it
        }
        setupSegmentBar()
        setupViewPager()
        setupCommentButton()
        setupLikeButton()
        observeCommentCount()
        observeLikeCount()
    }

    /**
     * A card counts as unconsumed when its consumedAt is null or 0.
     */
    private fun findUnconsumedCard(): StoriesCard? {
        return feed?.nuggetData?.storiesCardList?.firstOrNull {
            it.consumedAt == null || it.consumedAt == 0L
        }
    }

    /**
     * Fades all overlay elements together to the same alpha.
     */
    private fun animateOverlayAlpha(aplhaValue: Float) {
        binding?.segmentBar?.animate()?.alpha(aplhaValue)
        binding?.closeButton?.animate()?.alpha(aplhaValue)
        binding?.titleText?.animate()?.alpha(aplhaValue)
        binding?.topGradient?.animate()?.alpha(aplhaValue)
        binding?.bottomGradient?.animate()?.alpha(aplhaValue)
        binding?.bottomActions?.animate()?.alpha(aplhaValue)
    }

    /**
     * Any pending fade is cancelled first, so only the latest request applies: a pause followed
     * within one second by a resume never fades the overlay.
     */
    private fun scheduleOverlayHide(isHide: Boolean) {
        hideRunnable?.let {
            handler.removeCallbacks(it)
        }
        if (isHide) {
            hideRunnable = Runnable { fadeOutOverlay() }
            handler.postDelayed(
                hideRunnable!!,
                1000L,
            )
        } else {
            animateOverlayAlpha(1F)
        }
    }

    private fun fadeOutOverlay() {
        animateOverlayAlpha(0F)
    }

    /**
     * Implemented by the host to change story; true means a right tap at the last card, false a
     * left tap at the first.
     */
    interface StoriesListener {
        fun onNextStory(onRightClicked: Boolean)
    }
}
