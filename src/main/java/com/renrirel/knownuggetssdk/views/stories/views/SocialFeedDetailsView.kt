/*
 * Renders one social-feed entry (a Feed wrapping a Nugget) as a card: author, time, notes, media,
 * audio, PDFs, tags, like, comment and bookmark counters, and a confirm button, both in a list
 * (fromDetail false) and on the detail screen (fromDetail true). bind() stores the feed in
 * userFeedData, fills each section, and then tries to mark the feed consumed. That attempt is
 * repeated later, as an "indirect" consume, from PDF launches, the audio player and the media
 * view's consumeNugget callback. canConsumeFeed decides both whether to record consumption and
 * whether the confirm button is enabled. The Feed and Nugget objects are mutated in place
 * (consumedAt, feedAgreedAt, isLiked, likes, isBookmarked), and the static
 * SocialFeedDetailActivity.refreshListFeed flag is raised when state changes in detail mode.
 */
package com.renrirel.knownuggetssdk.views.stories.views

import app.feed.adapter.FeedListAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.deeplink.RedirectionHelper
import com.renrirel.knownuggetssdk.deeplink.RedirectionUtils
import com.renrirel.knownuggetssdk.lms.views.coursecards.BaseCardView
import com.renrirel.knownuggetssdk.lms.views.customviews.PdfAttachmentsView
import com.renrirel.knownuggetssdk.lms.views.customviews.comment.CommentBottomSheet
import com.renrirel.knownuggetssdk.modelClasses.AudioItem
import com.renrirel.knownuggetssdk.modelClasses.ImageItem
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.modelClasses.PdfItem
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo
import com.renrirel.knownuggetssdk.modelClasses.User
import com.renrirel.knownuggetssdk.modelClasses.VideoItem
import com.renrirel.knownuggetssdk.modelClasses.YoutubeItem
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed
import com.renrirel.knownuggetssdk.socialfeed.views.SocialFeedDetailActivity
import com.renrirel.knownuggetssdk.socialfeed.views.SocialFeedMultiMediaView
import com.renrirel.knownuggetssdk.utils.NuggetAttributesUtils
import com.renrirel.knownuggetssdk.utils.SharePrefUtils
import com.renrirel.knownuggetssdk.utils.bookmark.BookmarkUtil
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension
import data.flow.ConsumptionRecorder
import app.databinding.SocialItemBinding
import app.notes.NotesUtils

/**
 * Implements SocialFeedConsumptionListener so the media views that receive `this`
 * (showConsumptionThumbnail, showThumbnail) can call consumeNugget, which re-runs the consumption
 * check as an indirect consume.
 */
class SocialFeedDetailsView : ConstraintLayout,
    SocialFeedMultiMediaView.SocialFeedConsumptionListener {
    /**
     * Time of the last accepted like tap, on the SystemClock.elapsedRealtime base; onLikeClick
     * ignores taps that come within 1000 ms of it.
     */
    private var lastClickTime: Long = 0
    /**
     * Mirrors userFeed.isLiked; it is set in setClickListener and flipped in onLikeClick.
     */
    var nuggetLiked: Boolean = false
    private lateinit var binding: SocialItemBinding
    /**
     * Must be assigned before the more or poll buttons are tapped; reading a lateinit property
     * before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var listener: FeedListAdapter.FeedItemListener
    /**
     * Adapter position passed to listener.onMoreButtonClicked; showPollView's clicks use their own
     * position argument instead.
     */
    var pos: Int = 0
    /**
     * When true, the view belongs to the detail screen: it shows the inline comment sheet, lets
     * notes run long, allows blocked nuggets to be consumed, hides the more button, and raises
     * refreshListFeed after changes.
     */
    private var fromDetail: Boolean = false
    /**
     * Assigned only by bind, and only for a feed with a nugget; consumption, the action check,
     * bookmark refresh and trackEvent all read it rather than a parameter.
     */
    var userFeedData: Feed? = null
    /**
     * Passed straight to the media view's showThumbnail; -1 is the default.
     */
    var fromVideoExpand: Long = -1

    /**
     * All three constructors inflate the same layout and pass null for attrs, so XML attributes
     * reach only the ConstraintLayout super constructor.
     */
    constructor(context: Context) : super(context) {
        inflateLayout(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateLayout(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflateLayout(context, null)
    }

    /**
     * attachToRoot = true adds the inflated layout as this view's child; binding must exist before
     * any other method runs.
     */
    private fun inflateLayout(context: Context, attrs: AttributeSet?) {
        binding = SocialItemBinding.inflate(
            LayoutInflater.from(context),
            this,
            true
        )
    }


    /**
     * Switches between the poll row and the attribute row; the poll row's click forwards the given
     * position to listener.onFeedItemClicked.
     */
    fun showPollView(isPollView: Boolean, feed: Feed, position: Int) {

        if (isPollView) {
            binding.pollsBinding.pollLayout.visibility = View.VISIBLE
            binding.feedAttrBinding.attrLayout.visibility = View.GONE
            // In poll mode, description taps go to onPollViewClick and replace the comment-opening
            // listener that setClickListener installs, when this runs after bind.
            binding.descriptionBinding.descriptionLayout.setOnClickListener { onPollViewClick(it) }
        } else {
            binding.pollsBinding.pollLayout.visibility = View.GONE
            binding.feedAttrBinding.attrLayout.visibility = View.VISIBLE
        }
        // setupNotes may also give pollLayout a redirect click listener; whichever of the two is
        // set last wins.
        binding.pollsBinding.pollLayout.setOnClickListener {
            onFeedItemClick(
                this,
                feed,
                position,
                it
            )
        }
    }

    private fun onPollViewClick(view: View) {
    }

    /**
     * Order matters: userFeedData is set first because setAttributes (through
     * refreshBookmarkState) and setClickListener (through canShowActions) read it. consumeFeed
     * runs last, so the confirm button's enabled state left by canConsumeFeed overrides the one
     * set a few lines earlier. A feed without a nugget only hides rootLayout.
     */
    fun bind(userFeed: Feed, fromDetail: Boolean) {
        if (userFeed.nugget != null) {
            userFeedData = userFeed
            this.fromDetail = fromDetail
            userFeed.nugget?.let { bindContent(it, userFeed) }
            userFeed.author?.let { setAuthorDetails(it) }
            setTimeDetails(userFeed.createdAt)
            // Shows the button according to isShouldAgree and whether feedAgreedAt is set; the
            // disable flag here is provisional.
            updateConfirmButton(userFeed.nugget.isShouldAgree, userFeed.feedAgreedAt > 0, false)
            setAttributes(userFeed)
            setClickListener(userFeed)
            setComment(userFeed)
            // true marks this as a direct consume, which timed mode refuses for audio, video and
            // YouTube types.
            consumeFeed(userFeed, true)
        } else binding.rootLayout.visibility = View.GONE
    }

    /**
     * Records consumption at most once per feed: setting consumedAt makes canConsumeFeed return
     * false on every later call. The check reads userFeedData, which every caller in this view
     * passes as userFeed. In detail mode it also raises refreshListFeed.
     */
    private fun consumeFeed(userFeed: Feed, isDirectConsume: Boolean) {
        if (canConsumeFeed(userFeed, isDirectConsume)) {
            if (userFeedData?.consumedAt == 0L) {
                userFeedData?.consumedAt = System.currentTimeMillis()
                ConsumptionRecorder.recordConsumption(context, userFeed.nugget)
                if (fromDetail) SocialFeedDetailActivity.refreshListFeed = true
            }
        }
    }

    /**
     * Returns whether to record consumption and, as a side effect, sets the confirm button's
     * enabled state. Example: timed mode on, type "video-only", not consumed. bind's direct call
     * disables the button and returns false. A later consumeNugget call skips the media gate,
     * passes the PDF check if no PDFs are pending, enables the button and returns true, unless the
     * nugget is blocked in list mode.
     */
    private fun canConsumeFeed(userFeed: Feed, isDirectConsume: Boolean): Boolean {
        // Timed consumption is a stored preference read on every call; it is off when the key is
        // absent.
        val shouldConsume: Boolean = SharePrefUtils.getBoolean(
            context,
            "Knownuggets",
            "kn_social_timed_consume",
            false
        )
        //Feed already consumed
        if (userFeed.consumedAt > 0) {
            // Already consumed: the button stays enabled (or shows as confirmed) and nothing is
            // recorded again.
            updateConfirmButton(userFeed.nugget.isShouldAgree, userFeed.feedAgreedAt > 0, false)
            return false
        } else updateConfirmButton(
            userFeed.nugget.isShouldAgree,
            userFeed.feedAgreedAt > 0,
            true
        )//Disable confirm button while not consumed
        //quiz nugget
        if (userFeed.nugget.type == "quiz") return false
        // Timed mode: media types wait for an indirect call, and every type waits for all PDFs to
        // be launched.
        if (shouldConsume) {
            //Image audio item type. Consume only if audio item is completed.
            if ((userFeed.nugget.type == "audio-only" || userFeed.nugget.type == "image-audio" || userFeed.nugget.type == "video-only" || userFeed.nugget.type == "youtube") && isDirectConsume) {
                updateConfirmButton(
                    userFeed.nugget.isShouldAgree,
                    userFeed.feedAgreedAt > 0,
                    true
                )
                return false
            }
            //check if not all pdf have launched, dont consume
            if (!allPdfsLaunched(userFeed.nugget)) return false
            // Every gate in timed mode has passed, so confirmation becomes possible.
            updateConfirmButton(
                userFeed.nugget.isShouldAgree,
                userFeed.feedAgreedAt > 0,
                false
            )//Enable confirm button
        }
        //Blocked nugget
        if (userFeed.isIsNuggetBlocked && !fromDetail) return false
        //Automatically consume all general item type.
        if (!shouldConsume && userFeed.consumedAt <= 0) updateConfirmButton(
            userFeed.nugget.isShouldAgree,
            userFeed.feedAgreedAt > 0,
            false
        )//Enable confirm button
        return true
    }

    /**
     * Wires the like, more, confirm and bookmark buttons, plus description taps in list mode; the
     * more button appears only in list mode and only when canShowActions allows it.
     */
    private fun setClickListener(userFeed: Feed) {
        nuggetLiked = userFeed.isLiked

        binding.feedAttrBinding.likeLayout.setOnClickListener { onLikeClick(this, userFeed, it) }
        if (!fromDetail) {
            binding.descriptionBinding.descriptionLayout.setOnClickListener {
                onCommentIconClick(this, userFeed, it)
            }
            if (canShowActions()) binding.moreText.visibility = View.VISIBLE
            else binding.moreText.visibility = View.GONE
            binding.moreText.setOnClickListener { onMoreClick(this, userFeed, it) }
        } else binding.moreText.visibility = View.GONE
        binding.confirmButton.setOnClickListener { onConfirmClick(this, userFeed, it) }
        binding.feedAttrBinding.bookmarkLayout.setOnClickListener { onBookmarkClick(userFeed, this, it) }
    }

    /**
     * True when no PDF in either list is still pending; missing or empty lists count as launched.
     * Typed PdfItems are checked by their isLaunched value. Payload maps are checked only for the
     * presence of the "isLaunched" key, so a map counts as launched once it has the key, whatever
     * its value. Example: two PdfItems with only one launched gives false.
     */
    private fun allPdfsLaunched(nuggetData: Nugget): Boolean {
        if (nuggetData.pdfAttachment?.isNotEmpty() == true) {
            for (item in nuggetData.pdfAttachment) {
                if (!item.isLaunched) return false
            }
        }

        if (nuggetData.payload.pdfAttachment?.isNotEmpty() == true) {
            for (map in nuggetData.payload.pdfAttachment) {
                if (!map.containsKey("isLaunched")) return false
            }
        }

        return true
    }


    /*
         Show actions for feeds not pinned, or for the author of a non-quiz nugget
         */
    private fun canShowActions(): Boolean {
        // A null pinnedAt counts as not pinned.
        val isNotPinned =
            userFeedData?.pinnedAt?.let { it > 0L } != true //Show for feed not marked as pinned
        val isEligibleForShowingActions = if (userFeedData?.nugget?.type == "quiz") false
        else (Helper.getUserUid(context) == userFeedData?.nugget?.author)
        // Example: a feed pinned at 5 whose nugget belongs to another user gives false || false,
        // so the more button is hidden.
        return isNotPinned || isEligibleForShowingActions
    }

    /**
     * Uses the pos field, not a position captured at bind time.
     */
    private fun onMoreClick(view: SocialFeedDetailsView, userFeed: Feed, it: View?) {
        listener.onMoreButtonClicked(userFeed, pos)
    }

    /**
     * Records the acknowledgement and stamps feedAgreedAt, so later canConsumeFeed calls render
     * the button as confirmed. The button is forced into its confirmed, disabled state, which
     * stops a second tap.
     */
    private fun onConfirmClick(view: SocialFeedDetailsView, userFeed: Feed, it: View?) {
        ConsumptionRecorder.recordAcknowledge(context, userFeed.nugget)
        trackEvent("v2_sh_nugget_confirmed")
        userFeed.feedAgreedAt = System.currentTimeMillis()
        updateConfirmButton(true, true, false)
        if (fromDetail) SocialFeedDetailActivity.refreshListFeed = true
    }

    /**
     * Opens the detail screen without asking it to focus the comment box.
     */
    private fun onCommentIconClick(view: SocialFeedDetailsView, userFeed: Feed, it: View?) {
        openDetails(userFeed, false)
    }

    /**
     * On the detail screen the inline comment box takes focus; in a list, the detail screen opens
     * with fromComment = true.
     */
    private fun onCommentButtonClick(
        view: SocialFeedDetailsView,
        userFeed: Feed,
        it: View?
    ) {
        if (fromDetail) focusOnComment()
        else {
            trackEvent("v2_sh_nugget_comment_opened")
            openDetails(userFeed, true)
        }
    }

    /**
     * Releases the media held by multiMediaView; nothing in this view calls it, so its owner has
     * to call it when the card is reused.
     */
    fun onViewRecycled() {
        binding.multiMediaView.releaseMedia()
    }

    /**
     * Counts are shown as whole numbers via toInt(); a negative like count leaves the previous
     * text in place. Bookmark state is first set from the feed, then corrected asynchronously by
     * refreshBookmarkState.
     */
    private fun setAttributes(userFeed: Feed) {
        if (userFeed.nugget.likes >= 0) binding.feedAttrBinding.likeCountText.text =
            userFeed.nugget.likes.toInt().toString()

        binding.feedAttrBinding.commentCountText.text =
            userFeed.nugget.comments.toInt().toString()

        binding.feedAttrBinding.likeIcon.isSelected = userFeed.isLiked

        binding.feedAttrBinding.bookmarkIcon.isSelected = userFeed.isBookmarked

        Helper.setLikeListener(
            context,
            binding.feedAttrBinding.likeCountText,
            binding.feedAttrBinding.likeIcon,
            userFeed
        )
        Helper.setCommentListener(
            context,
            binding.feedAttrBinding.commentCountText,
            userFeed.nugget
        )

        refreshBookmarkState()


    }


    /**
     * Commenting needs both the SDK switch and the nugget's preference; a nugget without
     * preferences allows comments. When disabled, the icon is greyed to 0.7 alpha and the button
     * made unclickable.
     */
    private fun setComment(userFeed: Feed) {
        if (KnowNuggetsSDK.getInstance().isCommentingAllowed
            && (userFeed.nugget == null
                    || userFeed.nugget.preferences == null
                    || userFeed.nugget.preferences.isAllowComments)
        ) {
            binding.feedAttrBinding.commentIcon.isEnabled = true
            binding.feedAttrBinding.commentCountText.alpha = 1F
            binding.feedAttrBinding.commentButtonLayout.isClickable = true
            binding.commentOffText.visibility = View.GONE
            binding.feedAttrBinding.commentButtonLayout.setOnClickListener {
                onCommentButtonClick(
                    this,
                    userFeed,
                    it
                )
            }
            // The inline comment sheet is built only on the detail screen.
            if (fromDetail) {
                showCommentSheet(userFeed)
            }
        } else {
            binding.feedAttrBinding.commentIcon.isEnabled = false
            binding.feedAttrBinding.commentCountText.alpha = .7F
            binding.feedAttrBinding.commentButtonLayout.isClickable = false
            // The "comments off" notice appears only on the detail screen.
            if (fromDetail) binding.commentOffText.visibility = View.VISIBLE
        }
        binding.feedAttrBinding.commentCountText.text =
            userFeed.nugget?.comments?.toInt().toString()
    }

    /**
     * Adds a comment sheet's view into commentLayout, then loads the nugget's comments and wraps
     * the sheet's height. focusOnComment depends on this sheet containing et_comment_area.
     */
    private fun showCommentSheet(userFeed: Feed) {
        val commentBottomSheet = CommentBottomSheet(context)
        binding.commentLayout.addView(
            commentBottomSheet.attachCommentView(
                context,
                object : CommentBottomSheet.CommentAddListener {
                    // Increments the nugget's comment count locally by one, e.g. 4 becomes 5, and
                    // shows the new count.
                    override fun onCommentAdded() {
                        if (userFeed?.nugget != null) {
                            userFeed.nugget.comments
                            userFeed?.let {
                                userFeed.nugget?.let {
                                    userFeed.nugget.setComments(
                                        userFeed?.let { it1 ->
                                            userFeed.nugget?.comments?.plus(
                                                1
                                            )
                                        }!!
                                    )
                                }
                            }
                            binding.feedAttrBinding.commentCountText.text =
                                userFeed.nugget?.comments?.toInt().toString()

                            // Asks the generated binding to re-evaluate its binding expressions.
                            binding.notifyChange()
                        }
                    }
                })
        )

        // Comments are fetched after the sheet's view has been added to the layout.
        userFeed.nugget?.let { commentBottomSheet.fetchComments(it) }
        commentBottomSheet.setCommentViewHeightWrap()
    }

    /**
     * With both names, the card shows "first last" and two initials; for example, a first name
     * starting with J and a last name starting with R gives "JR". With only a first name, it shows
     * that name and one initial. Otherwise it shows the generic author string and leaves the
     * avatar initials untouched.
     */
    private fun setAuthorDetails(author: User) {
        if (!author.firstName.isNullOrEmpty() && !author.lastName.isNullOrEmpty()) {
            binding.authorNameText.text = String.format(
                "%s %s",
                author.firstName,
                author.lastName
            )

            val f = author.firstName!!.first()
            val l = author.lastName!!.first()
            binding.avatarInitialText.text = "${f}${l}"

        } else if (!author.firstName.isNullOrEmpty()) {
            binding.authorNameText.text = String.format(
                "%s",
                author.firstName
            )
            binding.avatarInitialText.text = author.firstName!!.first().toString()
        } else binding.authorNameText.setText(AppResources.string.author)
    }

    /**
     * The displayed text comes from TimeAgo's month-based formatting of the creation timestamp.
     */
    private fun setTimeDetails(time: Long) {
        binding.sharedTimeText.text = TimeAgo.getTimeAgoMonth(context, time)
    }

    /**
     * Must run only after showCommentSheet has added the sheet; otherwise the lookup finds no
     * EditText to focus.
     */
    fun focusOnComment() {
        binding.commentLayout.findViewById<EditText>(AppResources.id.et_comment_area)
            .requestFocus()
    }

    /**
     * Later steps override earlier ones: setupNotes hides pollLayout first, setupThumbnail may
     * hide multiMediaView, and images, videos or YouTube then show it again with their own
     * content. For example, an "image-text" nugget is hidden by setupThumbnail and then shown by
     * setupImages.
     */
    private fun bindContent(nuggetData: Nugget, userFeed: Feed) {
        binding.descriptionBinding.titleText.text = nuggetData.name
        setupNotes(nuggetData)
        setupThumbnail(nuggetData)
        nuggetData.tags?.let { setupTags(it) }
        nuggetData.payload?.images?.let { setupImages(it, nuggetData) }
        nuggetData.payload?.video?.let { setupVideos(it, nuggetData, userFeed) }
        // Audio and PDF areas are reset to hidden on every bind and shown again only when the
        // nugget has such content.
        binding.audioPdfContainer.visibility = View.GONE
        binding.audioPlayer.visibility = View.GONE
        nuggetData.payload?.audio?.takeIf { it.isNotEmpty() }?.let { setupAudio(it, nuggetData.key) }
        // Both PDF sources render into the same pdfAttachmentList, the payload list last.
        nuggetData.pdfAttachment?.let { renderPdfAttachments(it, nuggetData) }
        nuggetData.payload?.pdfAttachment?.let { renderPdfAttachmentList(it, nuggetData) }
        // Only the first YouTube item is shown.
        nuggetData.payload?.youtubeItems?.firstOrNull()?.let { setupYoutube(it, nuggetData) }
    }

    /**
     * Passing `this` lets the media view call consumeNugget for YouTube playback.
     */
    private fun setupYoutube(youtube: YoutubeItem, nuggetData: Nugget) {
        binding.multiMediaView.visibility = View.VISIBLE
        binding.multiMediaView.fromActivity = fromDetail
        binding.multiMediaView.setYoutubeVideo(youtube.id, nuggetData)
        binding.multiMediaView.showConsumptionThumbnail(this)
    }

    /**
     * The payload's own maps are handed over, so markPdfLaunched's updates to them are what
     * allPdfsLaunched sees.
     */
    private fun renderPdfAttachmentList(pdfItems: List<HashMap<String, Any>>, nugget: Nugget) {
        binding.audioPdfContainer.visibility = View.VISIBLE
        binding.pdfAttachmentList.pdfAttachmentListener = object :
            PdfAttachmentsView.PdfAttachmentListener {
            override fun onPdfLaunched(url: String) {
                markPdfLaunched(url, nugget)
            }
        }
        binding.pdfAttachmentList.renderPdfList(
            pdfItems,
            nugget.isDisableDownload
        )
    }

    /**
     * Typed attachments are rendered through copies built by buildPdfMaps; launch state is written
     * back to the PdfItems by markPdfLaunched.
     */
    private fun renderPdfAttachments(pdfItems: List<PdfItem>, nugget: Nugget) {
        binding.audioPdfContainer.visibility = View.VISIBLE
        binding.pdfAttachmentList.pdfAttachmentListener = object :
            PdfAttachmentsView.PdfAttachmentListener {
            override fun onPdfLaunched(url: String) {
                markPdfLaunched(url, nugget)
            }
        }
        binding.pdfAttachmentList.renderPdfList(
            buildPdfMaps(pdfItems),
            nugget.isDisableDownload
        )
    }

    /**
     * Builds new maps that always contain "isLaunched", holding the item's current value; they are
     * separate from the payload maps allPdfsLaunched inspects.
     */
    private fun buildPdfMaps(listPdfItem: List<PdfItem>): ArrayList<HashMap<String, Any>> {
        val list = arrayListOf<HashMap<String, Any>>()
        for (item in listPdfItem) {
            val map = hashMapOf<String, Any>()
            map["url"] = item.url
            map["name"] = item.name
            map["size"] = item.size
            map["isLaunched"] = item.isLaunched

            list.add(map)
        }

        return list
    }

    /**
     * Marks the first attachment with a matching URL in each list as launched, then retries
     * consumption as indirect. Example: with two PDFs in timed mode, the second launch makes
     * allPdfsLaunched true, and the feed is consumed unless it is blocked in list mode.
     */
    private fun markPdfLaunched(url: String, nuggetData: Nugget) {
        if (nuggetData.pdfAttachment?.isNotEmpty() == true) {
            for (item in nuggetData.pdfAttachment) {
                if (item.url == url) {
                    item.isLaunched = true
                    break
                }
            }
        }

        if (nuggetData.payload.pdfAttachment?.isNotEmpty() == true) {
            for (map in nuggetData.payload.pdfAttachment) {
                if (map.containsKey("url") && KtExtension.getString(map, "url") == url) {
                    map["isLaunched"] = true
                    break
                }
            }
        }
        userFeedData?.let { consumeFeed(it, false) }
    }

    /**
     * Plays only the first audio item, with autoplay on. When playback starts, the player is
     * registered with the media view, and that view is stored in the static field that openDetails
     * later resets.
     */
    private fun setupAudio(it: List<AudioItem>, key: String) {
        binding.audioPdfContainer.visibility = View.VISIBLE
        binding.audioPlayer.visibility = View.VISIBLE
        binding.audioPlayer.audioUrl = it[0].url
        binding.audioPlayer.isAutoPlay = true
        binding.audioPlayer.publish(
            object : BaseCardView.AudioNarrateCallBack {
                override fun onAudioStarted() {
                    binding.multiMediaView.setAudioView(binding.audioPlayer)
                    SocialFeedMultiMediaView.socialFeedMultiMediaView = binding.multiMediaView
                }

                override fun onAudioEnded() {
                }
            },
            true
        )
        // Lets the audio player trigger an indirect consume, which passes the timed-mode media
        // gate.
        binding.audioPlayer.socialFeedConsumptionListener = object :
            SocialFeedMultiMediaView.SocialFeedConsumptionListener {
            override fun consumeNugget() {
                userFeedData?.let { consumeFeed(it, false) }
            }
        }
    }

    /**
     * Falls back to miniThumbnail only when thumbnail is null; an empty thumbnail hides the view.
     * Media-bearing types are hidden here because their own setup shows the view. Other types with
     * a thumbnail get a one-image gallery.
     */
    private fun setupThumbnail(nuggetData: Nugget) {
        var nuggetThumbnail = nuggetData.thumbnail
        if (nuggetThumbnail == null) nuggetThumbnail = nuggetData.miniThumbnail
        if (nuggetData.type == "incident-image-text" ||
            nuggetData.type == "image-text" ||
            nuggetData.type == "banner-image" ||
            nuggetData.type == "image-audio" ||
            nuggetData.type == "video-only" ||
            nuggetData.type == "youtube"
        ) {
            binding.multiMediaView.visibility = View.GONE
        } else if (!nuggetThumbnail.isNullOrEmpty()) {
            val urlList: MutableList<ImageItem> = ArrayList()
            val urlItem = ImageItem()
            urlItem.url = nuggetThumbnail
            urlList.add(urlItem)
            binding.multiMediaView.visibility = View.VISIBLE
            binding.multiMediaView.setImageItems(urlList, nuggetData)
            binding.multiMediaView.renderMedia()
        } else binding.multiMediaView.visibility = View.GONE
    }

    /**
     * The tag group is hidden for an empty list and left untouched when tags are null.
     */
    private fun setupTags(tags: MutableList<String?>) {
        if (tags.isEmpty()) {
            binding.tagGroup.visibility = View.GONE
        } else {
            binding.tagGroup.visibility = View.VISIBLE
            binding.tagGroup.setTags(tags)
        }
    }

    /**
     * Hides pollLayout first so a redirect row from a previous bind does not linger. In detail
     * mode, maxLines 999 lets notes expand. When the notes contain a link that RedirectionUtils
     * recognises, the poll row becomes a redirect chip that launches that module.
     */
    private fun setupNotes(nuggetData: Nugget) {

        binding.pollsBinding.pollLayout.visibility = View.GONE
        if (!nuggetData.notes.isNullOrEmpty()) {
            binding.descriptionBinding.tvFeedDesc.visibility = View.VISIBLE
            if (fromDetail) binding.descriptionBinding.tvFeedDesc.maxLines = 999
            NotesUtils.bindNotes(
                nuggetData,
                binding.descriptionBinding.tvFeedDesc,
                context,
                fromDetail
            )
            RedirectionUtils.validateUrlForRedirection(context,
                nuggetData.notes,
                object : RedirectionUtils.RedirectionCallback {
                    override fun onRedirectionFound(
                        nugetID: String,
                        nuggetType: String,
                        nuggetUrl: String
                    ) {
                        binding.pollsBinding.pollLayout.visibility = View.VISIBLE
                        binding.pollsBinding.pollIcon.setImageDrawable(
                            AppCompatResources.getDrawable(
                                context,
                                AppResources.drawable.kn_iv_redirect_icon
                            )
                        )
                        binding.pollsBinding.pollText.text =
                            RedirectionUtils.getModuleName(nuggetType)
                        binding.pollsBinding.pollLayout.setOnClickListener {
                            RedirectionHelper(context).launchModule(
                                nuggetType,
                                nugetID
                            )
                        }
                    }
                })
        } else {
            binding.descriptionBinding.tvFeedDesc.visibility = View.GONE
        }
    }

    /**
     * Forwards the position given to showPollView, not the pos field.
     */
    private fun onFeedItemClick(
        view: SocialFeedDetailsView,
        userFeed: Feed,
        pos: Int,
        it: View?
    ) {
        listener.onFeedItemClicked(
            userFeed,
            pos
        )
    }


    /**
     * Shows the payload images, replacing whatever setupThumbnail set.
     */
    private fun setupImages(imageList: MutableList<ImageItem>, nuggetData: Nugget) {
        binding.multiMediaView.visibility = View.VISIBLE
        binding.multiMediaView.setImageItems(imageList, nuggetData)
        binding.multiMediaView.renderMedia()
    }

    /**
     * When the video view asks for details, the detail screen opens with the reported duration as
     * the fromVideo extra.
     */
    private fun setupVideos(videos: MutableList<VideoItem>, nuggetData: Nugget, userFeed: Feed) {
        binding.multiMediaView.visibility = View.VISIBLE
        binding.multiMediaView.fromActivity = this.fromDetail
        binding.multiMediaView.setVideoItems(videos, nuggetData)
        binding.multiMediaView.showThumbnail(
            object : SocialFeedMultiMediaView.SocialFeedMediaListener {
                override fun launchDetails(duration: Long) {
                    openDetails(
                        userFeed,
                        false,
                        duration
                    )
                }
            },
            fromVideoExpand,
            this
        )
    }

    /**
     * Three states: hidden when agreement is not required; confirmed (disabled, tick and primary
     * colour) when feedAgreedAt is set; otherwise a white "confirm" label whose enabled state is
     * !disable.
     */
    private fun updateConfirmButton(shouldAgree: Boolean, isConfirmed: Boolean, disable: Boolean) {
        if (shouldAgree) {
            binding.confirmButton.visibility = View.VISIBLE
            if (isConfirmed) {
                binding.confirmButton.isEnabled = false
                val content =
                    SpannableString(" \u00A0" + context.getString(AppResources.string.confirmed))
                // The tick image replaces the leading space (span 0..1); the non-breaking space
                // keeps a gap before the label.
                content.setSpan(
                    ImageSpan(
                        context,
                        AppResources.drawable.ic_tick_confirm,
                        ImageSpan.ALIGN_CENTER
                    ), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                binding.confirmButton.text = content
                binding.confirmButton.setTextColor(
                    ContextCompat.getColor(
                        context,
                        AppResources.color.knowColorPrimary
                    )
                )
            } else {
                binding.confirmButton.isEnabled = !disable
                binding.confirmButton.setText(AppResources.string.confirm_)
                binding.confirmButton.setTextColor(
                    ContextCompat.getColor(
                        context,
                        AppResources.color.white
                    )
                )
            }
        } else binding.confirmButton.visibility = View.GONE
    }

    /**
     * Updates the model and UI first, then calls the like or unlike API. Example: taps at 5000 ms
     * and 5600 ms process only the first. When an unlike takes the count from 0 to -1, the text
     * keeps its old value.
     */
    private fun onLikeClick(view: SocialFeedDetailsView, userFeed: Feed, it: View?) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return
        lastClickTime = SystemClock.elapsedRealtime()
        if (userFeed.isLiked) {
            Log.d("Liked", "TRUE")
            userFeed.isLiked = false
            nuggetLiked = false

            binding.feedAttrBinding.likeIcon.isSelected = false
            userFeed.nugget.likes = userFeed.nugget.likes.minus(1)
            if (userFeed.nugget.likes.toInt() != -1) binding.feedAttrBinding.likeCountText.text =
                userFeed.nugget.likes.toInt().toString()
            NuggetAttributesUtils.unLikeNugget(context, userFeed.nugget)
            trackEvent("v2_sh_nugget_unliked")

        } else {
            Log.d("Liked", "FALSE")
            userFeed.isLiked = true
            nuggetLiked = true
            binding.feedAttrBinding.likeIcon.isSelected = true
            userFeed.nugget.likes = userFeed.nugget.likes.plus(1)
            binding.feedAttrBinding.likeCountText.text =
                userFeed.nugget.likes.toInt().toString()

            NuggetAttributesUtils.likeNugget(context, userFeed.nugget)
            trackEvent("v2_sh_nugget_liked")
        }
    }

    /**
     * Toggles the bookmark with no debounce; adding passes the nugget's feedAgreedAt, not the
     * feed's.
     */
    private fun onBookmarkClick(userFeed: Feed, view: SocialFeedDetailsView, it: View?) {

        if (userFeed.isBookmarked) {
            userFeed.isBookmarked = false
            binding.feedAttrBinding.bookmarkIcon.isSelected = userFeed.isBookmarked
            BookmarkUtil.removeBookMark(context, userFeed.nugget)
            trackEvent("v2_sh_nugget_bookmark_removed")

        } else {
            userFeed.isBookmarked = true
            binding.feedAttrBinding.bookmarkIcon.isSelected = userFeed.isBookmarked
            BookmarkUtil.addBookMark(context, userFeed.nugget, userFeed.nugget.feedAgreedAt, false)
            trackEvent("v2_sh_nugget_bookmarked")
        }
        if (fromDetail) SocialFeedDetailActivity.refreshListFeed = true
    }

    /**
     * Captures the current feed and applies the async result only if the view has not been rebound
     * to another feed meanwhile, checked by identity.
     */
    private fun refreshBookmarkState() {
        val feed = userFeedData
        BookmarkUtil
            .isNuggetBookmarked(context, feed?.nugget)
            .continueWith {
                if (feed === userFeedData) {
                    binding.feedAttrBinding.bookmarkIcon.isSelected = it.result
                    userFeedData?.isBookmarked = it.result
                }
            }
    }

    /**
     * Puts any media view stored in the static field back to its thumbnail before the detail
     * screen opens; fromVideo defaults to -1.
     */
    private fun openDetails(
        userFeed: Feed,
        fromComment: Boolean,
        fromVideo: Long = -1,
    ) {
        val instance = SocialFeedMultiMediaView.socialFeedMultiMediaView
        instance?.resetToThumbnail()
        context.startActivity(
            Intent(
                context,
                SocialFeedDetailActivity::class.java
            ).apply {
                putExtra("feed", userFeed)
                putExtra("fromComment", fromComment)
                putExtra("fromVideo", fromVideo)
            })
    }

    // Builds the event bundle for the current nugget; the bundle is not sent anywhere
    private fun trackEvent(category: String) {
        if (userFeedData?.nugget != null) {
            val bundle = Bundle()
            bundle.putString("id", userFeedData?.nugget?.key)
            bundle.putString("name", userFeedData?.nugget?.name)
            bundle.putString("classification_type", userFeedData?.nugget?.classificationType)
            bundle.putString("nugget_type", userFeedData?.nugget?.type)
            bundle.putString("category", category)
        }
    }

    /**
     * Called by media views that were given this listener; it consumes as indirect, so timed-mode
     * media types can be recorded.
     */
    override fun consumeNugget() {
        userFeedData?.let { consumeFeed(it, false) }
    }
}
