/*
 * Keeps the stories state for the whole process in one singleton and funnels loading through
 * StoriesDataHelper. fetchStoryFeed requests the page in currentPage. Its callbacks add, replace
 * or drop entries of storiesFeedList, which stays sorted by key in descending order, and
 * storiesFeedChange is told of replacements and removals. fetchStoryNugget loads one entry's cards
 * on an IO coroutine, builds ordered StoriesCard objects from the raw payload map and preloads
 * their media. It then attaches the cards to the matching listed entry and merges saved card
 * progress, so the entry must be listed before its nugget is fetched. Comment loading and its live
 * top-comment listener share commentHelperFunction.
 */
package com.renrirel.knownuggetssdk.views.stories.data

import android.annotation.SuppressLint
import android.content.Context
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.HelperFunctions
import com.renrirel.knownuggetssdk.modelClasses.User
import com.renrirel.knownuggetssdk.modelClasses.stories.CardInteractions
import com.renrirel.knownuggetssdk.modelClasses.stories.Comments
import com.renrirel.knownuggetssdk.modelClasses.stories.Dimension
import com.renrirel.knownuggetssdk.modelClasses.stories.Duration
import com.renrirel.knownuggetssdk.modelClasses.stories.StoriesCard
import com.renrirel.knownuggetssdk.modelClasses.stories.StoriesUserFeed
import com.renrirel.knownuggetssdk.modelClasses.stories.StoryNugget
import com.renrirel.knownuggetssdk.stories.data.StoriesAnalyticsHelper
import com.renrirel.knownuggetssdk.utils.CacheMediaUtil
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object StoryDataHolder {
    /**
     * Entries added through addStoryFeed are unique by key and kept sorted by key in descending
     * order. Every lookup below matches on key.
     */
    var storiesFeedList: ArrayList<StoriesUserFeed> = arrayListOf()
    var currentUser: User? = null
    var commentHelperFunction: HelperFunctions? = null
    var storiesFeedChange: StoriesFeedChange? = null
    /**
     * Page number passed to getStoryListByPaging. Nothing here advances it, so the caller moves it
     * between fetchStoryFeed calls.
     */
    var currentPage = 1
    private val storyFeedHelper = StoriesDataHelper()
    /**
     * Success adds the entry and then notifies the listener. Deletions and changes arriving on the
     * same callback update the list but never reach storiesFeedListener.
     */
    fun fetchStoryFeed(context: Context, storiesFeedListener: StoriesFeedListener) {
        storyFeedHelper.getStoryListByPaging(context,currentPage, object : StoriesDataHelper.StoryListCallback {
            override fun onStoryListSuccess(storiesUserFeed: StoriesUserFeed) {
                addStoryFeed(storiesUserFeed)
                storiesFeedListener.onFeedSuccess()
            }

            override fun onStoryListFailure() {
                storiesFeedListener.onFeedFailed()
            }

            override fun onStoryListDeleted(storiesUserFeed: StoriesUserFeed) {
                removeStoryFeed(storiesUserFeed)
            }

            override fun onStoryListChanged(storiesUserFeed: StoriesUserFeed) {
                changeStoryFeed(storiesUserFeed)
            }

        })
    }

    @SuppressLint("SuspiciousIndentation")
    fun fetchStoryNugget(
        context: Context,
        nuggetID: String,
        storiesNuggetListener: StoryNuggetListener
    ) {

        val storiesDataHelper = StoriesDataHelper()
        GlobalScope.launch(Dispatchers.IO) {

            storiesDataHelper.getStoryNugget(context,
                nuggetID, object : StoriesDataHelper.StoryNuggetCallback {
                    override fun onStoryNuggetSuccess(storyNugget: StoryNugget) {
                        // A nugget with no cards counts as a failure and is not merged into the
                        // feed.
                        if (storyNugget.payload.isEmpty()) {
                            storiesNuggetListener.onFeedFailed()
                            return
                        }
                        // Merging runs before the listener is told, so the listed entry already
                        // holds the sorted cards when onFeedSuccess fires.
                        mergeNuggetData(storyNugget, context)
                        storiesNuggetListener.onFeedSuccess(storyNugget)
                    }

                    override fun onStoryNuggetFailure() {
                        storiesNuggetListener.onFeedFailed()
                    }
                }
            )
        }
    }

    fun fetchUserInfo(context: Context) {
        val uid = Helper.getUserUid(context)
        // A null result leaves any previously loaded currentUser in place.
        Helper.getUser(context, uid).continueWith {
            if (it.result != null) {
                currentUser = it.result
            }
            null
        }
    }

    fun getStoryFeedById(nuggetID: String): StoriesUserFeed? {
        return storiesFeedList.firstOrNull { it.key == nuggetID }
    }

    fun fetchNuggetComments(
        context: Context,
        storiesDataHelper: StoriesDataHelper,
        nuggetID: String,
        endCreatedAt: Long,
        storiesCommentsListener: StoriesCommentsListener
    ) {

        // Each call detaches the previous helper's top-comment listener before replacing the
        // shared helper, so removeTopNuggetCommentListener detaches the listener from the latest call.
        commentHelperFunction?.let { storiesDataHelper.removeTopCommentListener(it) }
        commentHelperFunction = HelperFunctions()
        GlobalScope.launch(Dispatchers.IO) {
            // Loads up to 10 comments bounded by endCreatedAt, then attaches the top-comment
            // listener under the current commentHelperFunction. Both paths report into the same
            // storiesCommentsListener, so it can be called more than once per fetch.
            storiesDataHelper.getComments(
                context,
                commentHelperFunction,
                nuggetID,
                object : StoriesDataHelper.StoryCommentsCallback {
                    override fun onStoryCommentsSuccess(commentList: List<Comments>) {
                        storiesCommentsListener.onFeedSuccess(commentList)
                    }

                    override fun onStoryCommentsFailure() {
                        storiesCommentsListener.onFeedFailed()
                    }
                },
                10,
                endCreatedAt
            )

            commentHelperFunction?.let {
                storiesDataHelper.setTopCommentListener(
                    context,
                    it,
                    nuggetID,
                    object : StoriesDataHelper.StoryCommentsCallback {
                        override fun onStoryCommentsSuccess(commentList: List<Comments>) {
                            storiesCommentsListener.onFeedSuccess(commentList)
                        }

                        override fun onStoryCommentsFailure() {
                            storiesCommentsListener.onFeedFailed()
                        }
                    }
                )
            }
        }
    }

    /**
     * Detaches only the listener tied to the helper from the latest fetchNuggetComments call.
     * Before any such call it does nothing.
     */
    fun removeTopNuggetCommentListener(storiesDataHelper: StoriesDataHelper) {
        commentHelperFunction?.let { storiesDataHelper.removeTopCommentListener(it) }
    }

    /**
     * Expects nuggetID to be in storiesFeedList, since the feed is force-unwrapped before saving.
     * Example: a card with consumedAt 0 is stamped with the current time and saved, while a card
     * with a nonzero time is returned unchanged without saving. If cardId matches no card, nothing
     * is stamped but the save call still runs.
     */
    fun setCardProgress(nuggetID: String, cardId: String, context: Context): StoriesUserFeed {
        val storyUserFeed = storiesFeedList.firstOrNull { it.key == nuggetID }

        // A card that was already consumed keeps its original timestamp
        if (storyUserFeed?.nuggetData?.storiesCardList?.firstOrNull { it.key == cardId }?.consumedAt != null &&
            storyUserFeed.nuggetData?.storiesCardList?.firstOrNull { it.key == cardId }?.consumedAt != 0L
        )
            return storyUserFeed


        storyUserFeed?.nuggetData?.storiesCardList?.firstOrNull { it.key == cardId }?.consumedAt =
            System.currentTimeMillis()
        StoriesDataHelper().setCardProgress(context, storyUserFeed!!, cardId)
        return storyUserFeed
    }

    /**
     * Videos are cached under the BitesCache name and images are preloaded. Any other type gets no
     * preloading.
     */
    private fun preloadCardMedia(storiesCard: StoriesCard, context: Context) {
        if (storiesCard.type == "video") {
            CacheMediaUtil.cacheMedia(storiesCard.url, context, "BitesCache")
        } else if (storiesCard.type == "image") {
            ImageLoaderUtils.preLoadImage(storiesCard.url, context)
        }
    }

    /**
     * Expects an entry with the nugget's key already in storiesFeedList, as it takes the first
     * match by index. Progress is requested after the cards are attached, so the progress callback
     * updates these same card objects. Received analytics fire only for entries not yet flagged
     * isReceived.
     */
    private fun mergeNuggetData(storyNugget: StoryNugget, context: Context) {
        transformStoriesCardData(storyNugget, context)
        val storiesUserFeed =
            storiesFeedList.filter { it.key == storyNugget.key }[0]
        storiesUserFeed.nuggetData = storyNugget
        fetchCardProgress(storiesUserFeed, context)
        if (!storiesUserFeed.isReceived) {
            StoriesAnalyticsHelper.raiseReceivedAnalytics(
                context,
                storiesUserFeed
            )
        }

    }

    /**
     * Each payload value must be a map holding order as a Long and type and url as Strings, or the
     * cast throws. Title is optional, and IA is parsed only when present. Every card starts with
     * consumedAt 0 until progress is merged, and the list ends sorted by ascending order.
     */
    private fun transformStoriesCardData(storyNugget: StoryNugget, context: Context) {
        val payload = storyNugget.payload
        val storiesCardList = arrayListOf<StoriesCard>()
        payload.keys.forEach {
            val data = payload[it] as HashMap<String, Any>
            val card = StoriesCard(
                key = it,
                order = data["order"] as Long,
                type = data["type"] as String,
                url = data["url"] as String,
                title = data["title"] as? String,
                consumedAt = 0L,
                IA = if (data["IA"] == null) null else parseCardInteractions(data["IA"])
            )
            preloadCardMedia(card, context)
            storiesCardList.add(card)
        }

        storyNugget.storiesCardList = storiesCardList.sortedBy { it.order }
    }

    private fun fetchCardProgress(storiesUserFeed: StoriesUserFeed, context: Context) {
        StoriesDataHelper().getCardProgress(
            context,
            storiesUserFeed,
            object : StoriesDataHelper.StoriesProgressCallback {
                override fun onProgressSuccess(progressMap: HashMap<*, *>) {
                    mergeNuggetDataWithProgress(storiesUserFeed, progressMap)
                }
            })
    }

    /**
     * The loop walks cards in ascending order, so the run grows only while orders step by one from
     * 0. Example: cards of order 0, 1, 2 and 3 with progress for 0, 1 and 3 move consumedCard from
     * -1 to 0 to 1. Card 3 does not extend the run because 2 is missing, so consumedCard on the
     * nugget becomes 2. Without a cardProgress map the result is 0. A failed cast jumps to the
     * catch and leaves the nugget's consumedCard unchanged.
     */
    private fun mergeNuggetDataWithProgress(
        storiesUserFeed: StoriesUserFeed,
        progressMap: HashMap<*, *>
    ) {
        // Order of the last card in the unbroken run of consumed cards from the start
        var consumedCard = -1L
        try {
            if (progressMap["cardProgress"] is HashMap<*,*>) {
                storiesUserFeed.nuggetData?.storiesCardList?.forEach { cards ->
                    if ((progressMap["cardProgress"] as HashMap<*, *>).containsKey(
                            cards.key
                        )
                    ) {
                        val cardProgress =
                            (progressMap["cardProgress"] as HashMap<*, *>)[cards.key] as HashMap<String, Any>?
                        cards.consumedAt = cardProgress?.get("consumedAt") as Long
                        if (consumedCard + 1 == cards.order) {
                            consumedCard = cards.order
                        }
                    }
                }
            }
            storiesUserFeed.nuggetData?.consumedCard = consumedCard.toInt() + 1
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A key already in the list is ignored, so repeated callbacks cannot add duplicates.
     */
    private fun addStoryFeed(storiesUserFeed: StoriesUserFeed) {
        if (storiesFeedList.any { it.key == storiesUserFeed.key })
            return

        storiesFeedList.add(storiesUserFeed)
        storiesFeedList.sortByDescending { it.key }
    }

    /**
     * Keeps the previously loaded nuggetData so cards and progress survive the update. The key
     * must already be listed, since indexOfFirst returns -1 otherwise. Listeners hear
     * onFeedStoriesRemoved for changes as well.
     */
    private fun changeStoryFeed(storiesUserFeed: StoriesUserFeed) {
        val index = storiesFeedList.indexOfFirst { it.key == storiesUserFeed.key }
        storiesUserFeed.nuggetData = storiesFeedList[index].nuggetData
        storiesFeedList[index] = storiesUserFeed
        storiesFeedList.sortByDescending { it.key }

        storiesFeedChange?.onFeedStoriesRemoved()
    }

    /**
     * Still notifies storiesFeedChange when no entry matched.
     */
    private fun removeStoryFeed(storiesUserFeed: StoriesUserFeed) {
        val story = storiesFeedList.firstOrNull { it.key == storiesUserFeed.key }
        story?.let { storiesFeedList.remove(it) }
        storiesFeedChange?.onFeedStoriesRemoved()
    }

    /**
     * Missing or non-Double fields become 0.0, and a non-map input yields null. The Dimension
     * constructor receives the values in the order H, W, R, X, Y.
     */
    private fun parseDimension(dimensionData: Any?): Dimension? {
        return if (dimensionData is HashMap<*, *>) {
            val x = dimensionData["X"] as? Double ?: 0.0
            val y = dimensionData["Y"] as? Double ?: 0.0
            val h = dimensionData["H"] as? Double ?: 0.0
            val w = dimensionData["W"] as? Double ?: 0.0
            val r = dimensionData["R"] as? Double ?: 0.0
            Dimension(h, w, r, x, y)
        } else null
    }

    /**
     * Missing or non-Long bounds become 0, and a non-map input yields null.
     */
    private fun parseDuration(durationData: Any?): Duration? {
        return if (durationData is HashMap<*, *>) {
            val start = durationData["start"] as? Long ?: 0L
            val end = durationData["end"] as? Long ?: 0L
            Duration(start, end)
        } else null
    }

    /**
     * Returns an empty list for non-map input. Each entry needs a String key, a content map and a
     * String type, while DT and dim are optional. An entry failing any cast is dropped and the
     * rest are kept.
     */
    private fun parseCardInteractions(interactions: Any?): List<CardInteractions> {

        val cardInteractionsList = mutableListOf<CardInteractions>()

        if (interactions is HashMap<*, *>) {
            for (key in interactions.keys) {
                try {
                    val interactionData = interactions[key] as HashMap<String, Any>
                    val cardInteraction = CardInteractions(
                        key = key as String,
                        duration = parseDuration(interactionData["DT"]),
                        content = interactionData["content"] as HashMap<String, Any>,
                        dim = parseDimension(interactionData["dim"]),
                        type = interactionData["type"] as String
                    )
                    cardInteractionsList.add(cardInteraction)
                } catch (e: Exception) {
                    // Malformed interactions are skipped
                }
            }
        }

        return cardInteractionsList
    }

    /**
     * Callers may omit the nugget, so onFeedSuccess can receive null.
     */
    interface StoryNuggetListener {
        fun onFeedSuccess(storyNugget: StoryNugget? = null)
        fun onFeedFailed()
    }

    interface StoriesCommentsListener {

        fun onFeedSuccess(commentList: List<Comments>? = null)
        fun onFeedFailed()
    }

    /**
     * Called by both changeStoryFeed and removeStoryFeed, so it signals any list update other than
     * an addition.
     */
    interface StoriesFeedChange {

        fun onFeedStoriesRemoved()
    }


    interface StoriesFeedListener {
        fun onFeedSuccess()
        fun onFeedFailed()
    }
}
