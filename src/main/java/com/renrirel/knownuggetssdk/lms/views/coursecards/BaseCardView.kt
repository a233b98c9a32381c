/*
 * Base view for one course card. It renders the card's title, notes, PDF attachments, image or
 * hotspot carousel and audio narration from a loosely typed map, and tracks which media the
 * learner has finished. Subclasses call initBaseView with the inflated layout, then setIds and
 * setCardData. The setup helpers add a false entry to mConsumptionMap for each media kind that
 * must be finished. Taps, carousel events, hotspot touches and audio completion then flip those
 * entries to true and call checkAndConsumeCard, which reports the card as consumed once every
 * entry is true.
 */
package com.renrirel.knownuggetssdk.lms.views.coursecards

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.media3.exoplayer.ExoPlayer
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.activities.CarouselActivity
import com.renrirel.knownuggetssdk.activities.PdfRenderActivity
import com.renrirel.knownuggetssdk.bus.events.ImageCarouselEvent
import com.renrirel.knownuggetssdk.lms.views.customviews.AudioPlayView
import com.renrirel.knownuggetssdk.modelClasses.PdfItem
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper
import com.renrirel.knownuggetssdk.utils.GifImageView
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils
import com.renrirel.knownuggetssdk.utils.NetworkUtils
import com.renrirel.knownuggetssdk.utils.hotspot.HotSpotUtil
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getBoolean
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getHashMap
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getLong
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getString
import com.renrirel.knownuggetssdk.views.carouselView.ImageCarousel
import com.renrirel.knownuggetssdk.views.carouselView.ImageCarouselWithEffect
import com.renrirel.knownuggetssdk.views.carouselView.ImageListener
import com.renrirel.knownuggetssdk.views.carouselView.PdfCarouselListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Open so each card type can extend it. The class acts as its own click listener for the PDF
 * attachment row, and it subscribes to the default EventBus between initBaseView and detachment
 * from the window.
 */
open class BaseCardView : RelativeLayout, View.OnClickListener {

    var mRlPdfAttachment: RelativeLayout? = null
    var mRlThumbnailContainer: RelativeLayout? = null
    var mTvFileAttachment: TextView? = null
    var mTvNotes: TextView? = null
    var mTvUnsupported: TextView? = null
    var mTvTitle: TextView? = null
    var mCardId: String? = null
    var mSdvThumbnail: SimpleDraweeView? = null
    /**
     * Raw card payload from setCardData. Keys read here include "key", "title", "notes", "type",
     * "payload", "autoNext", "autoPlayAudio", "disableDownload" and "UnSupportedText".
     */
    var mCardData: HashMap<String, Any>? = null
    var mLMSSessionId: String? = null
    var mCourseId: String? = null
    var mJourneyId: String? = null
    var mModuleId: String? = null
    var mLmsShareId: String? = null
    var mCardConsumptionListener: CardConsumptionListener? = null
    var cvThumbnailContainer: CardView? = null
    var clTextContainer: ConstraintLayout? = null
    var tabLayoutCv: TabLayout? = null
    var bsScrollView: View? = null
    var mCourseCompletionViewListener: CourseConsumptionViewListener? = null
    /**
     * Only stored by setIsConsumedView; nothing in this class reads it.
     */
    var mIsCompletedView = false
    var mTopBarSheetView: View? = null
    var mImgCarousel: ImageCarouselWithEffect? = null
    var mGifImageView: GifImageView? = null
    var mPdfDivider: View? = null
    var mTvHotSpotInstruction: TextView? = null
    var cvAudioPlayView: AudioPlayView? = null
    var mNextPrevButtonListener: NextPrevButtonListener? = null
    var mVideAudioCallback: VideoAudioCallback? = null
    private var mExoPlayer: ExoPlayer? = null
    private var imageCarousel: ImageCarousel? = null
    /**
     * Starts true and is overwritten only when the card data carries an "autoNext" entry.
     */
    var autoNext:Boolean = true


    /**
     * Media kind (the constants below) mapped to whether it has been finished. A kind is gated
     * only while it has an entry here, so an empty map means the card counts as consumed on the
     * first check.
     */
    var mConsumptionMap: HashMap<String, Boolean> = HashMap()

    /**
     * Keys for mConsumptionMap. VIDEO and VIDEO_OVERLAY are not written in this class.
     */
    companion object MediaConsumptionConstant {
        val AUDIO: String = "audio"
        val VIDEO: String = "video"
        val VIDEO_OVERLAY: String = "videoOverlay"
        val IMAGE: String = "image"
        val HOTSPOT_IMAGE: String = "hotspotImage"
        val PDF: String = "pdf"
    }

    /**
     * None of the constructors inflates or binds anything, so subclasses must still call
     * initBaseView.
     */
    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )


    /**
     * Binds the shared child views by id; any id absent from the given layout leaves its field
     * null, and the later helpers skip null views through safe calls. It must run before
     * setCardData so the helpers have views to fill. The EventBus registration here is undone in
     * onDetachedFromWindow.
     */
    fun initBaseView(view: View) {
        mTvTitle = view.findViewById(AppResources.id.tvTitle)
        mTvNotes = view.findViewById(AppResources.id.tvNotes)
        mTvUnsupported = view.findViewById<TextView>(AppResources.id.tvUnsupported)
        mRlPdfAttachment = view.findViewById<RelativeLayout>(AppResources.id.rlAttachment)
        mTvFileAttachment = view.findViewById<TextView>(AppResources.id.tvFileAttachment)
        mRlThumbnailContainer = view.findViewById<RelativeLayout>(AppResources.id.rlThumbnailContainer)
        cvThumbnailContainer = view.findViewById(AppResources.id.cvThumbnailContainer)
        clTextContainer = view.findViewById<ConstraintLayout>(AppResources.id.cl_textContainer)
        mTopBarSheetView = view.findViewById(AppResources.id.v_top_bar_sheet)
        bsScrollView = view.findViewById(AppResources.id.bsScrollView)
        mSdvThumbnail = view.findViewById(AppResources.id.ivThumbnail)
        mImgCarousel = view.findViewById(AppResources.id.imageCarousel)
        tabLayoutCv = view.findViewById<TabLayout>(AppResources.id.tab_layout_cv)
        mGifImageView = view.findViewById(AppResources.id.gifImageView)
        mPdfDivider = view.findViewById(AppResources.id.pdfDivider)
        mTvHotSpotInstruction = view.findViewById(AppResources.id.tvHotSpotDescription)
        cvAudioPlayView = view.findViewById(AppResources.id.cv_audio_play_view)
        mRlPdfAttachment?.setOnClickListener(this)

        // Recomputes the bottom-sheet peek height only when the thumbnail card's height changes,
        // so pure moves or equal-size relayouts don't trigger it.
        cvThumbnailContainer?.addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (bottom - top != oldBottom - oldTop) {
                adjustBottomContainerView()
            }
        }

        EventBus.getDefault().register(this)
    }

    /**
     * Sizes the collapsed text sheet to fill the space between the thumbnail card's bottom edge
     * and the parent's bottom edge, less the tab row and a 150px margin. The 400 ms delay lets
     * layout settle before positions are read. For example, a parent bottom at y=2000, a card
     * bottom at 1200 and tabs 100 high give 2000-1200-100-150 = 550. A result of zero or less
     * leaves the peek height unchanged.
     */
    private fun adjustBottomContainerView() {
        Handler(Looper.getMainLooper()).postDelayed({
            val clTextContainer = clTextContainer
            val cvThumbnail = cvThumbnailContainer

            if (clTextContainer != null && cvThumbnail != null) {
                val parent = clTextContainer.parent as? View
                if (parent != null) {
                    // BottomSheetBehavior.from requires clTextContainer to sit in a
                    // CoordinatorLayout with a bottom-sheet behavior; otherwise it throws.
                    val bottomSheetBehavior = BottomSheetBehavior.from(clTextContainer)

                    val parentLocation = IntArray(2)
                    parent.getLocationInWindow(parentLocation)
                    val parentY = parentLocation[1] + parent.height

                    val cvLocation = IntArray(2)
                    cvThumbnail.getLocationInWindow(cvLocation)
                    val cvY = cvLocation[1] + cvThumbnail.height

                    val tabHeight = tabLayoutCv?.height ?: 0
                    val extraSpace = 150

                    val peekHeight = parentY - cvY - tabHeight - extraSpace

                    if (peekHeight > 0) {
                        bottomSheetBehavior.setPeekHeight(peekHeight, true)
                    }
                }
            }
        }, 400)
    }

    /**
     * Entry point for rendering. "key" must be a String, or the cast throws. The listener receives
     * mConsumptionMap itself before the helpers below fill it, so entries added by setPdfLayout
     * and setAudioNarration land in the same map object. setAutoNext depends on mCardData being
     * assigned first.
     */
    open fun setCardData(cardData: HashMap<String, Any>) {
        mCardData = cardData
        mCardId = cardData["key"] as String
        mCardConsumptionListener?.onCardRendered(
            cardData["key"] as String,
            cardData,
            mConsumptionMap
        )
        setTitleAndNotes()
        setPdfLayout()
        setAutoNext()
        setAudioNarration()
    }

    /**
     * Stores the course context ids. Nothing in this class reads them back.
     */
    fun setIds(
        courseId: String?,
        journeyId: String?,
        moduleId: String?,
        shareId: String?,
        sessionId: String?
    ) {
        mCourseId = courseId
        mJourneyId = journeyId
        mModuleId = moduleId
        mLmsShareId = shareId
        mLMSSessionId = sessionId
    }

    /**
     * Only the attachment row is handled. With no connection, a toast is shown and no list is
     * built.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            AppResources.id.rlAttachment -> {
                if (NetworkUtils.isConnected(context)) {
                    resolveAndShowPdfAlertList()
                } else {
                    showToast(AppResources.string.no_internet_connection)
                }
            }
        }
    }

    fun setCardConsumptionListener(cardConsumptionListener: CardConsumptionListener) {
        this.mCardConsumptionListener = cardConsumptionListener
    }

    fun setCourseCompletionListener(courseConsumptionViewListener: CourseConsumptionViewListener) {
        this.mCourseCompletionViewListener = courseConsumptionViewListener
    }

    fun setIsConsumedView(isCompletedView: Boolean) {
        this.mIsCompletedView = isCompletedView
    }

    /**
     * Delegates drawing of the hotspot overlay to HotSpotUtil. Touching inside a hotspot marks the
     * hotspot kind finished, runs the consumption check and then asks the listener to move on,
     * even if other kinds are still pending.
     */
    private fun createHotSpotImage(imageURL: String,
                                   hotspots: ArrayList<Any>,
                                   actualImageView: ImageView,
                                   viewGroup: FrameLayout
    ) {
        HotSpotUtil.createHotSpotImage(
            context,
            imageURL,
            hotspots,
            actualImageView,
            viewGroup,
            object : HotSpotUtil.HotSpotInOutListener {
                override fun touchedIn() {
                    mConsumptionMap[HOTSPOT_IMAGE] = true
                    checkAndConsumeCard()
                    mCardConsumptionListener?.moveToNextCard()
                }

                override fun touchedOut() {

                }

            })
    }

    /**
     * Unregisters from EventBus only if registered and stops narration, so a detached card neither
     * receives carousel events nor keeps playing.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        cvAudioPlayView?.stopPlaying()
    }

    //event from imagecarouselView
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onImageChanged(imageCarouselEvent: ImageCarouselEvent) {
        Log.d(
            "ICeventCalled",
            imageCarouselEvent.position.toString() + " " + imageCarouselEvent.totalImageSize
        )
        if (imageCarouselEvent.position != -1 && imageCarouselEvent.position == imageCarouselEvent.totalImageSize - 1) {
            mConsumptionMap[IMAGE] = true
            checkAndConsumeCard()
        }
    }

    /**
     * Title and notes are parsed as HTML: legacy mode for the title and compact mode for the notes
     * on API 24+, and the single-argument form below that. A non-String value becomes null through
     * the safe cast.
     */
    fun setTitleAndNotes() {
        val title = mCardData?.get("title")
        if (title != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mTvTitle?.text = Html.fromHtml(
                    title as? String,
                    Html.FROM_HTML_MODE_LEGACY
                )
            } else {
                mTvTitle?.text = Html.fromHtml(title as? String)
            }
        }

        val notes = mCardData?.get("notes")
        if (notes != null) {
            // Makes links inside the notes HTML tappable.
            mTvNotes?.movementMethod = LinkMovementMethod.getInstance()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mTvNotes?.text = Html.fromHtml(
                    notes as? String, Html.FROM_HTML_MODE_COMPACT
                )
            } else {
                mTvNotes?.text = Html.fromHtml(notes as? String)
            }
        } else {
            // Clears the notes text when the card has no notes.
            mTvNotes?.text = ""
        }

        val text = mCardData?.getString("UnSupportedText")
        // The unsupported-content text is only overwritten when non-empty, so the layout's own
        // text stays otherwise.
        if (!text.isNullOrEmpty()) {
            mTvUnsupported?.text = mCardData?.getString("UnSupportedText")
        }
    }

    /**
     * Shows the attachment row when the payload has a "pdf" or "pdfAttachment" list. It reads
     * "pdf" first when both keys exist. It gates consumption on PDFs only if the chosen list is
     * non-empty. Without a payload map, the row's visibility is left as it was.
     */
    fun setPdfLayout() {
        if (mCardData?.containsKey("payload") == true && mCardData!!["payload"] is HashMap<*, *>) {
            val notesMap = mCardData!!["payload"] as HashMap<String, Any>
            if ((notesMap.containsKey("pdfAttachment") &&
                        notesMap["pdfAttachment"] is ArrayList<*>)
                ||
                (notesMap.containsKey("pdf") && notesMap["pdf"] is ArrayList<*>)
            ) {
                val attachments: ArrayList<*>? = if (notesMap.containsKey("pdf")) {
                    notesMap["pdf"] as ArrayList<*>
                } else if (notesMap.containsKey("pdfAttachment")) {
                    notesMap["pdfAttachment"] as ArrayList<*>
                } else {
                    null
                }

                mRlPdfAttachment?.visibility = View.VISIBLE
                if (attachments != null && attachments.size > 0) {
                    // For example, a payload with two PDFs shows "File Attachments (2)".
                    mTvFileAttachment?.text = "File Attachments (" + attachments.size + ")"
                    mConsumptionMap[PDF] = false
                }
            } else {
                mRlPdfAttachment?.visibility = View.GONE
                mPdfDivider?.visibility = View.GONE
            }
        }
    }

    /**
     * With exactly one item that has a non-empty url, it opens that PDF directly. Otherwise it
     * shows a picker dialog and opens the chosen item. Marking the item as launched before
     * launchPdfActivity is what lets that call count it.
     */
    open fun showPdfListAlert(pdfItems: List<PdfItem?>) {
        if(pdfItems.size == 1 && pdfItems[0]  != null && pdfItems[0]!!.url != null && !pdfItems[0]!!.url.isNullOrEmpty()){
            pdfItems[0]?.isLaunched = true
            launchPdfActivity(pdfItems, pdfItems[0]!!.url, false)
            return
        }
        AlertDialogHelper.showPdfListDialog(context, pdfItems) { selectedPdf ->
            if (selectedPdf != null && selectedPdf.url != null && selectedPdf.url.isNotEmpty() ) {
                val url = selectedPdf.url
                selectedPdf.isLaunched = true
                launchPdfActivity(pdfItems, url, false)
            }
        }
    }

    /**
     * Marks PDFs as finished only once every item in the list has isLaunched set; for example, two
     * launched out of three leaves the kind pending. With hidePdfLaunch true, it records progress
     * without opening PdfRenderActivity, which the carousel uses when a PDF page is shown inline.
     * Downloads are always disabled in the viewer.
     */
    private fun launchPdfActivity(
        pdfItems: List<PdfItem?>?,
        url: String?,
        hidePdfLaunch: Boolean = false
    ) {
        val pdfIntent = Intent(context, PdfRenderActivity::class.java)
        pdfIntent.putExtra("url", url)
        pdfIntent.putExtra(PdfRenderActivity.DISABLE_DOWNLOAD_KEY, true)
        val count = pdfItems?.count { it?.isLaunched == true }
        if (pdfItems != null && count == pdfItems.size) {
            mConsumptionMap[PDF] = true
            checkAndConsumeCard()
        }
        if (!hidePdfLaunch) {
            context.startActivity(pdfIntent)
        }
    }

    /**
     * Builds PdfItems from the payload, reading "pdfAttachment" before "pdf". With hidePdfLaunch
     * false, a non-empty result is also shown through showPdfListAlert. It returns null when there
     * is no payload map or neither list.
     */
    private fun resolveAndShowPdfAlertList(hidePdfLaunch: Boolean = false): ArrayList<PdfItem>? {
        var pdfItems: ArrayList<PdfItem>? = null
        if (mCardData != null) {
            if (mCardData!!.containsKey("payload")) {
                if (mCardData!!["payload"] is HashMap<*, *>) {
                    val notesMap = mCardData!!["payload"] as HashMap<String, Any>
                    if (notesMap.containsKey("pdfAttachment") &&
                        notesMap["pdfAttachment"] is ArrayList<*>
                    ) {
                        val pdfList =
                            notesMap["pdfAttachment"] as ArrayList<HashMap<String, Any>>?
                        pdfItems = resolvePdfList(pdfList, hidePdfLaunch)
                    } else if (notesMap.containsKey("pdf") &&
                        notesMap["pdf"] is ArrayList<*>
                    ) {
                        val pdfList =
                            notesMap["pdf"] as ArrayList<HashMap<String, Any>>?
                        pdfItems = resolvePdfList(pdfList, hidePdfLaunch)
                    }
                }
            }
        }
        return pdfItems
    }

    /**
     * Keeps only entries whose "url" is a String, so entries without a url get no item and no
     * dialog row. A null list yields an empty result.
     */
    private fun resolvePdfList(
        pdfList: ArrayList<HashMap<String, Any>>?,
        hidePdfLaunch: Boolean
    ): ArrayList<PdfItem> {
        val pdfItems = ArrayList<PdfItem>()
        pdfList?.forEach { pdf ->
            if (pdf.containsKey("url") && pdf["url"] is String) {
                val pdfItem = PdfItem()
                pdfItem.name = pdf.getString("name")
                pdfItem.url = pdf.getString("url")
                pdfItem.size = pdf.getLong("size")
                pdfItems.add(pdfItem)
            }
        }
        if (!hidePdfLaunch && pdfItems.isNotEmpty()) {
            showPdfListAlert(pdfItems)
        }
        return pdfItems
    }

    /**
     * Chooses between a plain image list and a hotspot image list in the payload and hands the
     * usable entries to setCarousel. With neither present, it still calls setCarouselView so any
     * PDFs fill the carousel or the empty layout is collapsed. includePdf decides whether PDFs
     * join the images as carousel pages.
     */
    fun setImage(includePdf: Boolean = false) {
        val images = ArrayList<HashMap<String, Any>>()
        if (mCardData?.containsKey("payload") == true && mCardData!!["payload"] is HashMap<*, *>) {
            val notesMap = mCardData!!["payload"] as HashMap<String, Any>
            if (notesMap.containsKey("images") && notesMap["images"] is ArrayList<*>) {
                mRlThumbnailContainer?.visibility = View.VISIBLE
                val imagesMap = notesMap["images"] as ArrayList<HashMap<String, Any>>?
                if (imagesMap != null) {
                    imagesMap.forEach { imageMap ->
                        mConsumptionMap[IMAGE] = false
                        if (imageMap.containsKey("url") && imageMap["url"] is String) {
                            images.add(imageMap)
                        }
                    }
                    setCarousel(images, null, includePdf)
                }
            } else if (notesMap.containsKey("hotspotImages") && notesMap["hotspotImages"] is ArrayList<*>) {
                var hotspots = ArrayList<Any>()
                mRlThumbnailContainer?.visibility = View.VISIBLE
                val imagesMap = notesMap["hotspotImages"] as ArrayList<HashMap<String, Any>>?
                if (imagesMap != null) {
                    imagesMap.forEach { imageMap ->
                        mConsumptionMap[HOTSPOT_IMAGE] = false
                        if (imageMap.containsKey("hotspots") && imageMap["hotspots"] is ArrayList<*>) {
                            // Each entry with a hotspot list replaces the previous one, so the
                            // last such entry's hotspots are used for every page. The same holds
                            // for the instruction text set below.
                            hotspots = imageMap["hotspots"] as ArrayList<Any>
                        }
                        if (imageMap.containsKey("url") && imageMap["url"] is String) {
                            images.add(imageMap)
                        }
                        val instruction: String = imageMap.getString("instruction", "")
                        mTvHotSpotInstruction?.text = instruction
                    }
                    setCarousel(images, hotspots, includePdf)
                }
            } else {
                setCarouselView(true, 0)
            }
        } else {
            setCarouselView(true, 0)
        }

        //Update ui for hotspot and banner-image
        val type = mCardData?.get("type")
        // Banner and hotspot cards drop the thumbnail's aspect ratio and take the full parent
        // height. This cast assumes the container's parent is a ConstraintLayout.
        if (type != null && type is String && (type == "banner-image" || type == "hotspot")) {
            val rlImage = mRlThumbnailContainer
            if (rlImage != null) {
                (rlImage.layoutParams as ConstraintLayout.LayoutParams).apply {
                    dimensionRatio = null
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                }.let {
                    rlImage.layoutParams = it
                }
            }
        }
    }

    /**
     * Wires the image carousel. When showPdf is true, the payload's PDFs are added as extra pages
     * whose taps open the viewer and whose inline load counts as a launch. The listener below
     * fills each page by card type, and setCarouselView then sets the total page count.
     */
    private fun setCarousel(
        images: ArrayList<HashMap<String, Any>>,
        hotspots: ArrayList<Any>? = null,
        showPdf: Boolean
    ) {
        tabLayoutCv?.let { mImgCarousel?.setTabLayoutCv(it) }
        val pdfItems:  ArrayList<PdfItem>? = if(showPdf){
            resolveAndShowPdfAlertList(true)
        }else{
            null
        }
        pdfItems?.let { items ->
            mConsumptionMap[PDF] = false
            mImgCarousel?.setPdfItems(items)
            mImgCarousel?.setPdfCarouselListener(object : PdfCarouselListener {
                override fun onPdfClicked(pdfUrl: String?) {
                   pdfUrl?.let {
                       launchPdfActivity(items, it, false)
                   }
                }

                override fun onPdfLoaded(position: Int) {
                    items[position].isLaunched = true
                    val url = items[position].url
                    launchPdfActivity(items, url, true)
                }
            })
        }
        mImgCarousel?.visibility = View.VISIBLE
        val imageListener: ImageListener = object : ImageListener {
            override fun setImageForPosition(
                position: Int,
                imageView: ImageView,
                viewGroup: FrameLayout
            ) {
                // The carousel page's FrameLayout is expected to hold the image at child 0 and a
                // GifImageView at child 1.
                val type = mCardData?.getString("type", "")
                try {
                    if (images[position].getString("type") == "image/gif") {
                        viewGroup.getChildAt(1).visibility = View.VISIBLE
                        (viewGroup.getChildAt(1) as GifImageView).setGifImageUri(
                            images[position]["url"] as String, context as Activity
                        )
                    } else if (type == "hotspot" || type == "banner-image") {
                        viewGroup.getChildAt(1).visibility = View.GONE
                        val isBannerImage = type == "banner-image"
                        ImageLoaderUtils.setProgressiveImageWithScaleType(
                            imageView as SimpleDraweeView?,
                            (images[position]["url"] as String),
                            isBannerImage
                        )
                    } else {
                        // The steps below rearrange the page: the page [A, B] becomes [new view,
                        // A]. The original child 0 moves to index 1 over a fresh SimpleDraweeView,
                        // and the old child 1 is removed. Both the given view and the new one go
                        // to the loader, and a successful render resizes the bottom sheet.
                        val imageView2 = SimpleDraweeView(context)
                        val layoutImage = viewGroup.getChildAt(0)
                        viewGroup.removeViewAt(0)
                        viewGroup.addView(imageView2, 0)
                        viewGroup.removeViewAt(1)
                        viewGroup.addView(layoutImage, 1)
                        val isBannerImage = type == "banner-image"
                        imageView2.scaleType = ImageView.ScaleType.FIT_XY
                        imageView2.adjustViewBounds = true
                        ImageLoaderUtils.setProgressiveImageWithScaleType(
                            imageView as SimpleDraweeView?, imageView2, (images[position]["url"] as String), isBannerImage,
                            object : ImageLoaderUtils.ImageRenderListener {
                                override fun onImageRenderSuccess(imageInfo: ImageInfo?) {
                                    adjustBottomContainerView()
                                }
                                override fun onImageRenderFailure() {
                                    TODO("Not yet implemented")
                                }
                            }
                        )

                    }
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
                imageView.scaleType = ImageView.ScaleType.FIT_XY
                imageView.adjustViewBounds = true
                // Hotspot pages get touch regions instead of the full-screen viewer. Non-hotspot
                // pages open CarouselActivity at the tapped position, with every url and type of
                // this carousel.
                if (type == "hotspot") {
                    createHotSpotImage(
                        images[position]["url"] as String,
                        hotspots!!,
                        imageView,
                        viewGroup
                    )
                } else {
                    imageView.setOnClickListener {
                        val intent = Intent(context, CarouselActivity::class.java)
                        intent.putExtra(
                            "nuggetId", if (mCardData?.get("key") is String) {
                                mCardData?.get("key") as String?
                            } else {
                                null
                            }
                        )
                        val imgs = ArrayList<String>()
                        val types = ArrayList<String>()
                        for (img in images) {
                            imgs.add(img["url"] as String)
                            types.add(img.getString("type", ""))
                        }
                        intent.putExtra("POS", position)
                        intent.putStringArrayListExtra("urls", imgs)
                        intent.putStringArrayListExtra("type", types)

                        // Downloads stay disabled unless the card carries an explicit Boolean
                        // "disableDownload". The context must be an Activity, and 103 is the
                        // request code for the result.
                        val disableDownloads = mCardData?.get("disableDownload") as? Boolean
                        (disableDownloads?.let { intent.putExtra("disableDownload", it) })
                            ?: intent.putExtra("disableDownload", true)
                        (context as Activity).startActivityForResult(intent, 103)
                    }
                }
            }

            override fun downloadImage(position: Int, imageView: ImageView) {
            }


            override fun rotateImage(position: Int, angle: Float, imageView: ImageView) {
            }

        }
        // Hotspot cards hide the carousel arrows.
        if (mCardData?.getString("type", "") == "hotspot") {
            mImgCarousel?.hideLeftRightArrow()
        }
        mImgCarousel?.setHideRotateTool(true)
        mImgCarousel?.setImageListener(imageListener, false)
        setCarouselView(showPdf, images.size)

    }

    /**
     * Sets the page count to images plus PDFs. For example, 2 images and 1 PDF give 3 pages. A
     * single page hides the tab dots. Zero pages hides the thumbnail, top bar and tabs, and sets a
     * 3000px peek height so the text sheet takes the screen. When called from setCarousel with
     * showPdf true, the PDF items and listener are built a second time and replace the first ones.
     */
    private fun setCarouselView(showPdf: Boolean, imageSize: Int) {
        tabLayoutCv?.let { mImgCarousel?.setTabLayoutCv(it) }
        val pdfItems: ArrayList<PdfItem>? = if(showPdf) {
             resolveAndShowPdfAlertList(true)
        } else {
            null
        }
        val pdfSize = pdfItems?.let { items ->
            mConsumptionMap[PDF] = false
            mImgCarousel?.setPdfItems(items)
            mImgCarousel?.setPdfCarouselListener(object : PdfCarouselListener {
                override fun onPdfClicked(pdfUrl: String?) {
                    pdfUrl?.let {
                        launchPdfActivity(items, it, false)
                    }
                }

                override fun onPdfLoaded(position: Int) {
                    items[position].isLaunched = true
                    val url = items[position].url
                    launchPdfActivity(items, url, true)
                    // Unlike the setCarousel listener, this listener also resizes the bottom sheet
                    // after an inline PDF loads.
                    adjustBottomContainerView()
                }
            })
            items.size
        } ?: 0

        val caroSize = imageSize + pdfSize
        if (caroSize > 0) {
            mImgCarousel?.setPageCount(caroSize, 0)
            bsScrollView?.let {
                it.isVerticalFadingEdgeEnabled = true
                it.setFadingEdgeLength(200)
            }
            if (caroSize == 1) {
                tabLayoutCv?.visibility = GONE
            }
        } else {
            cvThumbnailContainer?.visibility = GONE
            mTopBarSheetView?.visibility = GONE
            tabLayoutCv?.visibility = GONE
            val bottomSheetBehavior = BottomSheetBehavior.from(clTextContainer as View)
            bottomSheetBehavior.peekHeight = 3000
        }
        mImgCarousel?.setHideRotateTool(true)
    }

    /**
     * Plays the first audio entry's url, with no narration on image-text cards. Only banner-image
     * cards add the audio key, and onAudioEnded marks it only if present, so audio gates
     * consumption for banner-image cards alone.
     */
    private fun setAudioNarration() {
        if (mCardData?.getString("type") == "image-text") {
            return
        }
        if (mCardData?.containsKey("payload") == true) {
            val payload = mCardData?.getHashMap("payload")
            if (payload?.containsKey("audio") == true) {
                val autoPlay = mCardData?.getBoolean("autoPlayAudio", false) ?: false
                // Assumes "audio" holds a list; any other value makes this cast throw.
                val audioArray = mCardData?.getHashMap("payload")?.get("audio") as ArrayList<*>
                val audioURL = ((audioArray.firstOrNull()) as HashMap<*, *>?)?.get("url") as String?
                if (audioURL != null) {
                    cvAudioPlayView?.visibility = View.VISIBLE
                    cvAudioPlayView?.audioUrl = audioURL
                    cvAudioPlayView?.isAutoPlay = autoPlay
                    cvAudioPlayView?.publish(object : AudioNarrateCallBack {
                        override fun onAudioStarted() {

                        }

                        override fun onAudioEnded() {
                            if (mConsumptionMap.containsKey(AUDIO)) {
                                mConsumptionMap[AUDIO] = true
                                checkAndConsumeCard()
                            }
                        }

                    })
                    if (mCardData?.getString("type") == "banner-image") {
                        mConsumptionMap[AUDIO] = false
                    }
                }
            }
        }
    }

    /**
     * Java callers see this method as setNextPrevButtonListener1.
     */
    @JvmName("setNextPrevButtonListener1")
    fun setNextPrevButtonListener(nextPrevButtonListener: NextPrevButtonListener) {
        this.mNextPrevButtonListener = nextPrevButtonListener
    }

    /**
     * Overloads for a literal message and a string resource id.
     */
    internal fun showToast(string: String) {
        Toast.makeText(context, string, Toast.LENGTH_SHORT).show()
    }

    internal fun showToast(message: Int) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }


    /**
     * Fires onCardConsumed once every entry in mConsumptionMap is true; an empty map passes at
     * once. It can fire again on later calls. When "key" is missing or not a String, the id sent
     * is an empty string. fromQuiz is passed through unchanged.
     */
    fun checkAndConsumeCard(fromQuiz: Boolean = false) {
        var trueCount = 0
        for ((key, value) in mConsumptionMap) {
            if (value == true) {
                trueCount++
            }
        }
        if (mConsumptionMap.size == trueCount) {
            val cardId = if (mCardData?.get("key") != null && mCardData?.get("key") is String) {
                mCardData?.get("key") as String
            } else {
                ""
            }
            mCardConsumptionListener?.onCardConsumed(cardId, fromQuiz)
        }
    }

    fun setVideoAudioListener(videoAudioCallback: VideoAudioCallback) {
        this.mVideAudioCallback = videoAudioCallback
    }

    /**
     * Requires mCardData to be set, so it must run after setCardData assigns it. A present
     * "autoNext" key is read with a default of true.
     */
    fun setAutoNext() {
        if (mCardData!!.containsKey("autoNext")) {
            autoNext = mCardData!!.getBoolean("autoNext", true)
        }
    }

    /**
     * Pauses narration; subclasses can override it to pause their own media.
     */
    open fun onPauseBase(){
        cvAudioPlayView?.pausePlaying()
    }

    interface CourseConsumptionViewListener {
        fun onNextCourseButtonClicked(journeyNextCourseId: String?)
        fun onReturnToCourseClicked(backToOverview: Boolean = false)
    }

    interface VideoAudioCallback {
        fun onCurrentTime(progSec: Long)
    }

    /**
     * Callbacks from a card to its host. onCardRendered receives this card's consumption map, and
     * moveToNextCard is called after a hotspot touch.
     */
    interface CardConsumptionListener {

        fun isCardConsumed(): Boolean

        fun onCardConsumed(cardId: String, fromQuiz: Boolean)

        fun onCardRendered(
            cardId: String,
            cardData: HashMap<String, Any>,
            mediaConsumptionMap: HashMap<String, Boolean>?
        )
        fun moveToNextCard(autoMove:Boolean = false)

    }

    interface NextPrevButtonListener {
        fun hideNextPrevButton()
        fun showNextPrevButton()
        fun hideHeaderAndFooter()
        fun showHeaderAndFooter()
        fun hideNextButton()
        fun showContinueBtn()
        fun showPrevButton()
        fun pageTitle(title: String)
    }

    /**
     * Callbacks from the narration view; only onAudioEnded affects consumption here.
     */
    interface AudioNarrateCallBack {
        fun onAudioStarted()
        fun onAudioEnded()
    }
}
