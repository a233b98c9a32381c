/*
 * Runs one module of a course as a sequence of cards, showing one card view at a time and deciding
 * when the learner may move on. loadCourseData reads module and course state from
 * LMSModulesDataHolder, builds and sorts the card list, and hands the starting card to showCard,
 * which chooses a BaseCardView subclass from the card's "type" and places it in baseView. The card
 * views call back through the listener interfaces this activity implements: onCardRendered resets
 * cardConsumedFlag and sets the Next button, onCardConsumed records progress through CardFbHelper
 * and analytics, and moveToNextCardInternal only advances while cardConsumedFlag is set. After the
 * last card it shows a certificate or the completion view. Card-leave analytics carry the
 * playbackTime last reported through onCurrentTime.
 */
package com.renrirel.knownuggetssdk.lms.activities

import coursecompletion.AliasResolver
import coursecompletion.CourseCompletionEvent
import android.app.ComponentCaller
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.PersistableBundle
import android.os.PowerManager
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.activities.BaseToolbarActivity
import com.renrirel.knownuggetssdk.lms.analytics.LMSAnalyticsHelper
import com.renrirel.knownuggetssdk.lms.fbUtils.CardFbHelper
import com.renrirel.knownuggetssdk.lms.views.CourseCompletion.CourseCompletionView
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.LMSCourseFBHelper
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.LMSCourseListView
import com.renrirel.knownuggetssdk.lms.views.CourseModules.LMSCourseModulesListView
import com.renrirel.knownuggetssdk.lms.views.CourseModules.LMSCourseModulesListView.LMSModulesDataHolder
import com.renrirel.knownuggetssdk.lms.views.certificates.CertificateData
import com.renrirel.knownuggetssdk.lms.views.certificates.CertificateView
import com.renrirel.knownuggetssdk.lms.views.coursecards.AudioCardView
import com.renrirel.knownuggetssdk.lms.views.coursecards.BaseCardView
import com.renrirel.knownuggetssdk.lms.views.coursecards.HotspotQuestionCardView
import com.renrirel.knownuggetssdk.lms.views.coursecards.ImageCardView
import com.renrirel.knownuggetssdk.lms.views.coursecards.ScormCardView
import com.renrirel.knownuggetssdk.lms.views.coursecards.SurveyCardView
import com.renrirel.knownuggetssdk.lms.views.coursecards.TextCardView
import com.renrirel.knownuggetssdk.lms.views.coursecards.VideoCardView
import com.renrirel.knownuggetssdk.lms.views.coursecards.VideoOverlayCardView
import com.renrirel.knownuggetssdk.lms.views.coursecards.quizcard.QuizCardView
import com.renrirel.knownuggetssdk.lms.views.customviews.CustomBottomSheet
import com.renrirel.knownuggetssdk.modelClasses.lmsCallback.CardInfo
import com.renrirel.knownuggetssdk.modelClasses.lmsCallback.LMSCourseAnalytics
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper
import com.renrirel.knownuggetssdk.utils.DataUtils
import com.renrirel.knownuggetssdk.utils.NetworkUtils
import com.renrirel.knownuggetssdk.utils.SharePrefUtils
import com.renrirel.knownuggetssdk.utils.TimeUtils
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getBoolean
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getInt
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getLong
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getString
import java.util.Date
import org.greenrobot.eventbus.EventBus

/**
 * Each card view is given this activity as its consumption, navigation, course and media listener,
 * so all card-to-activity traffic arrives through the overrides below.
 */
open class LMSCardBaseActivity : BaseToolbarActivity(), BaseCardView.CardConsumptionListener, BaseCardView.NextPrevButtonListener,
    BaseCardView.CourseConsumptionViewListener, BaseCardView.VideoAudioCallback {

    private var headerLayout: RelativeLayout? = null
    private var overlayHeaderLayout: RelativeLayout? = null
    private var overlay_tvCurrentTime: TextView? = null
    private var overlay_tvTotalTime: TextView? = null
    private var langContainer: LinearLayout? = null
    /**
     * Position in cards of the card on screen. loadCards sets it to the number of cards that
     * already carry consumedAt, and to 0 when every card carries it.
     */
    private var cardIndex: Int = 0
    /**
     * Module map taken from LMSModulesDataHolder. Its "cards", "seq", "title", "id",
     * "remainingTime" and "disableETA" entries drive the list, the furthest-card info and the
     * time-left label.
     */
    private var modulesData: HashMap<String, Any>? = null
    private var coursesData: HashMap<String, Any>? = null
    /**
     * Review mode. When true, consumption is marked automatically on render, no CardFbHelper
     * writes or analytics are raised, and the last card leads back to the course instead of to a
     * certificate.
     */
    private var isConsumedView: Boolean = false
    /**
     * Set by onCardConsumed when the last card of the course's last module is consumed. Passed on
     * to the language selection screen.
     */
    private var isCompletedCourse: Boolean = false

    private var dividerView: View? = null
    private var closeIcon: ImageView? = null
    private var closeContainer: LinearLayout? = null

    private var cardType: String? = null
    private var overlay_closeIcon: ImageView? = null

    private var currentCardId: String? = null
    /**
     * Set by onBackPressed so that the onPause and onResume that follow do not raise a second
     * card-leave or card-enter event.
     */
    private var isBackPressed: Boolean = false
    /**
     * Read from the "isOverlay" intent extra. In this mode only the video-overlay card held by
     * VideoOverlayHolder is shown, with the overlay header.
     */
    private var isOverlay = false
    private var consumedFromIntent = false

    private var videoOverlayCard: VideoOverlayCardView? = null
    private var surveyCard: SurveyCardView? = null
    private var isNetworkInitialized = false
    private var videoCard: VideoCardView? = null
    private var audioCard: AudioCardView? = null
    /**
     * Media flags reported by the current card. A false value blocks leaving the card; see
     * getConsumeMessage and the "hotspotImage" checks.
     */
    private var mediaConsumption: HashMap<String, Boolean>? = null

    // Set when the language selection returns RESULT_OK, so that the following back press
    // closes the activity instead of being handed to the survey card. Reset after that back press.
    private var isActivityResultPending: Boolean = false

    /**
     * Whether the card on screen counts as consumed. moveToNextCardInternal and the overlay close
     * button both gate on it, and onCardConsumed uses it to do its writes only once per card.
     */
    private var cardConsumedFlag = false

    /**
     * Ids of cards consumed during this activity's lifetime. Its size seeds
     * cardsCompletedInCurrentSession when that counter is still 0.
     */
    private var consumedCards: HashMap<String, Any?> = HashMap()
    private var baseView: ViewGroup? = null
    private var prevButton: TextView? = null
    private var nextButton: TextView? = null
    private var cardCountText: TextView? = null
    private var progressBar: ProgressBar? = null
    private var progressLayout: LinearLayout? = null
    private var footerLayout: RelativeLayout? = null

    private var noInternetLayout: LinearLayout? = null
    private var timeLeftLayout: LinearLayout? = null
    private var timeLeftText: TextView? = null
    private var lessonNameText: TextView? = null
    private var certificateView: CertificateView? = null
    private var currentCardType = ""

    /**
     * Cards of this module in ascending "seq" order. Each entry is the card's own map with its key
     * added under "key".
     */
    private var cards: ArrayList<HashMap<String, Any>> = arrayListOf()
    private var journeyId: String? = ""
    private var courseId: String? = ""
    private var nextCourseId: String? = ""
    private var moduleId: String? = ""

    private var shareId: String? = ""
    private var sessionId: String? = ""
    /**
     * Course total count from the holder, with -1 until it is loaded. It is forwarded to the
     * progress listener and to language selection.
     */
    private var totalCount = -1L
    /**
     * Id of the card rendered before the current one. onCardRendered sends it as the previous
     * card, and the leave-analytics calls send it as the card being left.
     */
    private var lastCardId = ""
    /**
     * Card id to true once consumed in this session, so revisiting a card through Previous
     * re-enables Next even without consumedAt in its data.
     */
    private var cardStatusMap: HashMap<String, Any> = HashMap()
    private var courseTotalCounts: HashMap<String, Long>? = HashMap()
    /**
     * Last playback position reported by a media card, where -1 means none. Leave analytics are
     * only raised when a position was reported.
     */
    private var playbackTime: Long = -1

    /**
     * Card types showCard can render. Anything else gets the "update app" bottom sheet.
     */
    private var supportedCardTypes: ArrayList<String> = arrayListOf()
    private var connectivityReceiver: ConnectivityReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before loadCourseData, because that method looks up every view.
        // initSupportedTypes must run before it too, since showCard checks the list.
        setContentView(R.layout.lms_card_base_activity)
        initSupportedTypes()
        loadCourseData()
        preventScreenShot(window)
    }

    private var isEtaDisabled: Boolean = false

    private fun loadCourseData() {
        modulesData = LMSModulesDataHolder.getLMSModulesData()
        coursesData = LMSModulesDataHolder.getLmsCoursesData()
        // Journey and course ids come from consumeJourneyId and consumeCourseId, while the other
        // values use plain getters.
        journeyId = LMSModulesDataHolder.consumeJourneyId()
        courseId = LMSModulesDataHolder.consumeCourseId()
        moduleId = LMSModulesDataHolder.getModuleId()
        isLastModule = LMSModulesDataHolder.getIsLastModule()
        moduleIndex = LMSModulesDataHolder.getModuleIndex()
        shareId = LMSModulesDataHolder.getShareId()
        sessionId = LMSModulesDataHolder.getSessionId()
        totalCount = LMSModulesDataHolder.getTotalCount()
        isConsumedView = LMSModulesDataHolder.getIsConsumedView()
        courseTotalCounts = LMSModulesDataHolder.getCourseTotalCount()
        nextCourseId = LMSModulesDataHolder.getJourneyNextCourseID()
        if (modulesData != null) {
            // ETA display defaults to enabled when the module has no "disableETA" entry.
            isEtaDisabled = modulesData!!.getBoolean("disableETA", false)
        }
        isOverlay = intent.getBooleanExtra("isOverlay", false)
        consumedFromIntent = intent.getBooleanExtra("consumed", false)
        Log.d("totalCountCard", "" + totalCount)
        Log.d("mModulesData", "$modulesData")

        baseView = findViewById(R.id.lms_base_view)
        cardCountText = findViewById(R.id.tvCardCount)
        dividerView = findViewById(R.id.view)
        headerLayout = findViewById(R.id.header)
        overlayHeaderLayout = findViewById<RelativeLayout>(R.id.overlay_header)
        overlay_tvCurrentTime = findViewById<TextView>(R.id.overlay_tvCurrentTime)
        overlay_tvTotalTime = findViewById<TextView>(R.id.overlay_tvTotalTime)
        langContainer = findViewById(R.id.ll_lang_container)
        prevButton = findViewById(R.id.btnPrevious)
        nextButton = findViewById(R.id.btnNext)
        progressBar = findViewById(R.id.lmsModuleProgressBar)
        progressLayout = findViewById(R.id.llProgress)
        footerLayout = findViewById(R.id.llFooter)
        closeIcon = findViewById(R.id.closeIv)
        closeContainer = findViewById(R.id.llClose)
        overlay_closeIcon = findViewById<ImageView>(R.id.overlay_closeIv)
        noInternetLayout = findViewById(R.id.l_no_internet)
        timeLeftLayout = findViewById(R.id.llTimeLeft)
        timeLeftText = findViewById(R.id.tvTimeLeft)
        lessonNameText = findViewById(R.id.tvLessonName)

        prevButton?.visibility = View.GONE
        nextButton?.text = resources.getString(R.string.next)

        // The overlay path shows only the holder's overlay card and copies its current and total
        // time into the overlay header. loadCards is not called, so cards stays empty.
        if (isOverlay) {
            showOverlayHeader()
            val videoOverlayDate = VideoOverlayCardView.VideoOverlayHolder.overlayCardData
            val videoOverlayTotalTime = VideoOverlayCardView.VideoOverlayHolder.totalTime
            val videoOverlayCurrentTime = VideoOverlayCardView.VideoOverlayHolder.currentTime
            if (videoOverlayDate != null) {
                showCard(videoOverlayDate)
                overlay_tvTotalTime?.text = "/ $videoOverlayTotalTime"
                overlay_tvCurrentTime?.text = videoOverlayCurrentTime
            }
        } else {
            loadCards()
        }

        bindClickListeners()

        // The first connectivity broadcast is ignored, so the current state is checked here once
        // to show the offline banner at start-up.
        registerConnectivityReceiver()
        if (!NetworkUtils.isConnected(this)) {
            noInternetLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * Every type listed here has a branch in showCard's dispatch.
     */
    private fun initSupportedTypes() {
        supportedCardTypes.apply {
            add("audio-only")
            add("audio-text")
            add("text-only")
            add("image-audio")
            add("image-text")
            add("video-only")
            add("video-text")
            add("banner-image")
            add("youtube")
            add("quiz")
            add("question")
            add("video-overlay")
            add("hotspot")
            add("scorm-lms")
            add("survey")
        }
    }

    /**
     * Module position and last-module flag come from the holder. moduleIndex is only sent with
     * CourseCompletionEvent.
     */
    private var moduleIndex = -1
    private var isLastModule = true
    /**
     * Updated by the progress listener's courseOnLastModule callback. It is combined with
     * isLastModule to decide whether the course is finished.
     */
    private var isCourseLastModule = true

    /**
     * Builds cards from the module's "cards" map, skips entries that are not maps, and writes each
     * entry's key into its map under "key". Nothing is shown when the map is missing or empty.
     */
    private fun loadCards() {
        modulesData?.let {
            if (it["cards"] is HashMap<*, *>) {
                val cardsMap = it["cards"] as HashMap<String, Any>
                for (c in cardsMap) {
                    if (c.value is HashMap<*, *>) {
                        val map = c.value as HashMap<String, Any>
                        map["key"] = c.key
                        cards.add(map)
                    }
                }
                if (cards.size > 0) {
                    sortCards()
                    // Counts consumed cards to find the resume point. For example, 5 cards whose
                    // first 2 carry consumedAt give cardIndex 2, the third card. The count is the
                    // first unconsumed position only when the consumed cards come first.
                    cards.forEach { card ->
                        if (card.containsKey("consumedAt")) {
                            cardIndex++
                        }
                    }
                    // A fully consumed module, such as 4 of 4, restarts at the first card instead
                    // of indexing past the end.
                    if (cardIndex == cards.size) {
                        cardIndex = 0
                    }
                    val card = cards[cardIndex]
                    showCard(card)
                }
                // The progress listener is only attached outside review mode. Its callback is the
                // only place isCourseLastModule changes.
                if (!isConsumedView) {
                    LMSCourseFBHelper.setListenerForLmsProgressAndUpdateFinishedCount(
                        this@LMSCardBaseActivity,
                        journeyId,
                        courseId,
                        totalCount,
                        shareId,
                        courseTotalCounts,
                        sessionId,
                        object : LMSCourseFBHelper.CourseStatusCallback {
                            override fun courseOnLastModule(isLast: Boolean) {
                                isCourseLastModule = isLast
                            }
                        }
                    )
                }
            }
        }
    }

    private fun bindClickListeners() {
        nextButton?.setOnClickListener {
            moveToNextCardInternal()
        }
        prevButton?.setOnClickListener {
            goToPreviousCard()
        }
        closeContainer?.setOnClickListener {
            onBackPressed()
        }
        langContainer?.setOnClickListener {
            launchLanguageSelection()
        }
        // Overlay close rules while the card is unconsumed. Unwatched image, video, audio or pdf
        // media gives a toast. An unfinished hotspot gives a dialog. Any other media map blocks
        // with the quiz overlay toast. Only a null map lets the activity finish.
        overlay_closeIcon?.setOnClickListener {
            if (!cardConsumedFlag) {
                if (getConsumeMessage().isNotEmpty()) {
                    Toast.makeText(this, getConsumeMessage(), Toast.LENGTH_SHORT).show()
                } else if (mediaConsumption?.get("hotspotImage") == false) {
                    AlertDialogHelper.showMessageDialog(
                        this@LMSCardBaseActivity,
                        getString(R.string.hotspot_error_msg)
                    )
                } else if (mediaConsumption != null)
                    Toast.makeText(
                        this,
                        getString(R.string.lms_quiz_overlay_alert_msg),
                        Toast.LENGTH_SHORT
                    ).show()
                else
                    finish()
            } else
                finish()
        }
    }

    /**
     * Overlay mode hides the normal header, progress and footer and uses its own header with time
     * labels.
     */
    private fun showOverlayHeader() {
        progressLayout?.visibility = View.GONE
        footerLayout?.visibility = View.GONE
        headerLayout?.visibility = View.GONE
        overlayHeaderLayout?.visibility = View.VISIBLE
    }

    private fun showNavigationViews() {
        headerLayout?.visibility = View.VISIBLE
        progressLayout?.visibility = View.VISIBLE
        dividerView?.visibility = View.GONE
        footerLayout?.visibility = View.VISIBLE
    }

    /**
     * Sorts by "seq" descending, with missing values counted as -2, then reverses to ascending.
     * For example, seq 2, 0, 1 becomes 2, 1, 0 and then 0, 1, 2. Cards without "seq" end up first.
     */
    private fun sortCards() {
        if (cards.size > 1) {
            cards.sortWith(compareByDescending<HashMap<String, Any>> { it.getLong("seq", -2L) })
        }
        cards.reverse()
    }

    /**
     * Keeps LMSCourseAnalytics.furthestCardViewed up to date. Serial numbers are 1-based from
     * "seq", so seq 0 gives 1 and a missing seq gives -1.
     */
    private fun updateFurthestCard(card: HashMap<String, Any>) {
        val lessonSerialNo = if (modulesData != null) modulesData!!.getLong("seq", -2L).toInt() + 1 else -1
        val cardSerialNo = card.getLong("seq", -2L).toInt() + 1
        val cardInfo = CardInfo().also {
            it.cardId = card.getString("id", "")
            it.cardSerialNo = cardSerialNo
            it.cardTitle = card.getString("title", "")
            it.cardType = card.getString("type", "")
            it.lessonId = modulesData?.getString("id", "")
            it.lessonSerialNo = lessonSerialNo
            it.lessonName = modulesData?.getString("title", "")
            it.cardETA = card.getInt("remainingTime", 0)
        }
        // A stored card from a lower lesson is replaced outright. For example, stored lesson 2
        // against current lesson 3 takes the current card whatever the card numbers are.
        if (LMSCourseAnalytics.getInstance().furthestCardViewed?.lessonSerialNo != null) {
            if (LMSCourseAnalytics.getInstance().furthestCardViewed?.lessonSerialNo!! < lessonSerialNo) {
                LMSCourseAnalytics.getInstance().furthestCardViewed = cardInfo
                return
            }
        }
        // Otherwise the card serial alone decides, without comparing lessons. Stored card 3
        // against current card 5 is replaced.
        if (LMSCourseAnalytics.getInstance().furthestCardViewed?.cardSerialNo != null) {
            if (LMSCourseAnalytics.getInstance().furthestCardViewed?.cardSerialNo!! < cardSerialNo) {
                LMSCourseAnalytics.getInstance().furthestCardViewed = cardInfo
                return
            }
        }
        // The first card seen in the session becomes the furthest card when nothing is stored yet.
        if (LMSCourseAnalytics.getInstance().furthestCardViewed == null) {
            LMSCourseAnalytics.getInstance().furthestCardViewed = cardInfo
        }
    }

    private fun showCard(card: HashMap<String, Any>) {
        updateFurthestCard(card)
        // Showing both buttons first and then hiding Previous on the first card is the order that
        // leaves the first card with Next only.
        if (!isOverlay)
            showNextPrevButton()
        if (cardIndex <= 0)
            hidePrevButtonInternal()
        else
            showPrevButtonView()
        // Label and progress are 1-based. cardIndex 2 of 5 cards shows "3/5 Cards" and a progress
        // of 60.
        cardCountText?.text = "${(cardIndex + 1)}/${cards.size} Cards"
        val cardProgress = ((cardIndex + 1).toDouble() / cards.size.toDouble() * 100).toInt()
        progressBar?.progress = cardProgress
        val type = if (card.containsKey("type")
            && card["type"] is String
        ) {
            card["type"] as String
        } else ""
        lessonNameText?.text = modulesData?.getString("title", "")

        // The time-left label is shown unless ETA is disabled or the module reports no remaining time
        if (!isEtaDisabled && modulesData?.getInt("remainingTime", 0) != 0) {
            // The time-left label is filled 700 ms later on the thread that created the Handler.
            Handler().postDelayed(
                {
                    updateTimeLeft()
                }, 700
            )
        } else {
            timeLeftLayout?.visibility = View.GONE
        }

        // An unknown type clears the old card and offers only a sheet whose OK button leaves
        // through onBackPressed.
        if (!supportedCardTypes.contains(type)) {
            baseView?.removeAllViews()
            CustomBottomSheet(this).showBottomSheetWithCallback(
                "New content type",
                "Please update app",
                "OK", object : CustomBottomSheet.ButtonCallBack {
                    override fun onButtonSubmit() {
                        onBackPressed()
                    }

                    override fun onCancelClicked() {

                    }
                }
            )
        } else if (card.containsKey("payload")
            && card["payload"] is HashMap<*, *>
        ) {
            currentCardType = type
            when (type) {
                "quiz", "question" -> {
                    showQuizCard(card)
                }

                "audio-only", "text-only",
                "image-audio", "audio-text",
                "image-text" ->
                    showAudioCard(card)

                "video-only", "video-text",
                "youtube" ->
                    showVideoCard(card)

                "video-overlay" ->
                {
                    lockPortrait()
                    baseView?.removeAllViews()
                    // Kept in a field so onActivityResult can resume its playback.
                    videoOverlayCard = VideoOverlayCardView(this)
                    videoOverlayCard?.setNextPrevButtonListener(this)
                    videoOverlayCard?.setCardConsumptionListener(this)
                    videoOverlayCard?.setIsConsumedView(isConsumedView)
                    videoOverlayCard?.setCardData(card)
                    videoOverlayCard?.setVideoAudioListener(this)
                    baseView?.addView(videoOverlayCard)
                }

                "banner-image" -> {
                    lockPortrait()
                    baseView?.removeAllViews()
                    val imageCardView = ImageCardView(this)
                    imageCardView.setCardConsumptionListener(this)
                    imageCardView.setIsConsumedView(isConsumedView)
                    imageCardView.setCardData(card)
                    baseView?.addView(imageCardView)
                }

                "hotspot" -> {
                    lockPortrait()
                    baseView?.removeAllViews()
                    val hotspotQuestionCardView = HotspotQuestionCardView(this)
                    hotspotQuestionCardView.setCardConsumptionListener(this)
                    hotspotQuestionCardView.setIsConsumedView(isConsumedView)
                    hotspotQuestionCardView.setCardData(card)
                    baseView?.addView(hotspotQuestionCardView)
                }

                "scorm-lms" -> {
                    // scorm-lms is the only type that allows rotation. onConfigurationChanged then
                    // hides or shows the header and footer for it.
                    lockLandscape()
                    baseView?.removeAllViews()
                    val scormCardView = ScormCardView(this)
                    scormCardView.setIds(courseId, journeyId, moduleId, shareId, sessionId)
                    scormCardView.setCardConsumptionListener(this)
                    scormCardView.setIsConsumedView(isConsumedView)
                    scormCardView.setCardData(card)
                    baseView?.addView(scormCardView)
                }

                "survey" -> {
                    lockPortrait()
                    baseView?.removeAllViews()
                    // Kept in a field because onBackPressed hands back presses to the survey card
                    // while this reference is set.
                    surveyCard = SurveyCardView(this)
                    surveyCard?.setIds(courseId, journeyId, moduleId, shareId, sessionId)
                    surveyCard?.setCardConsumptionListener(this)
                    surveyCard?.setNextPrevButtonListener(this)
                    surveyCard?.setIsConsumedView(isConsumedView)
                    surveyCard?.setCardData(card)
                    baseView?.addView(surveyCard)
                }

                else ->
                    showTextCard(card)
            }
        } else if (type == "quiz" || type == "question") {
            lockPortrait()
            baseView?.removeAllViews()
            val cardView = QuizCardView(
                this, journeyId, courseId, moduleId, shareId, sessionId
            )
            cardView.setCardConsumptionListener(this)
            cardView.setNextPrevButtonListener(this)
            cardView.setIsConsumedView(isConsumedView)
            cardView.setIsOverlay(isOverlay)
            cardView.setCardData(card)
            baseView?.addView(cardView)
        } else if (type == "scorm-lms") {
            // This branch, unlike the payload branch, does not change the requested orientation.
            baseView?.removeAllViews()
            val scormCardView = ScormCardView(this)
            scormCardView.setIds(courseId, journeyId, moduleId, shareId, sessionId)
            scormCardView.setCardConsumptionListener(this)
            scormCardView.setIsConsumedView(isConsumedView)
            scormCardView.setCardData(card)
            baseView?.addView(scormCardView)
        } else {
            lockPortrait()
            baseView?.removeAllViews()
            val textCardView = TextCardView(this)
            textCardView.setCardConsumptionListener(this)
            textCardView.setIsConsumedView(isConsumedView)
            textCardView.setCardData(card)
            baseView?.addView(textCardView)
        }
    }

    /**
     * The video card is kept so releaseYoutube, onPause and onDestroy can reach it. It reports
     * playback through the VideoAudioCallback.
     */
    private fun showVideoCard(card: HashMap<String, Any>) {
        lockPortrait()
        baseView?.removeAllViews()
        videoCard = VideoCardView(this)
        videoCard?.setIds(courseId, journeyId, moduleId, shareId, sessionId)
        videoCard?.setNextPrevButtonListener(this)
        videoCard?.setCardConsumptionListener(this)
        videoCard?.setIsConsumedView(isConsumedView)
        videoCard?.setCardData(card)
        videoCard?.setVideoAudioListener(this)
        baseView?.addView(videoCard)
    }

    /**
     * The audio card is kept so onPause and onDestroy can reach it. No media listener is attached
     * here.
     */
    private fun showAudioCard(card: HashMap<String, Any>) {
        lockPortrait()
        baseView?.removeAllViews()
        audioCard = AudioCardView(this)
        audioCard?.setCardConsumptionListener(this)
        audioCard?.setIsConsumedView(isConsumedView)
        audioCard?.setCardData(card)
        baseView?.addView(audioCard)
    }

    /**
     * The quiz card receives the journey, course, module, share and session ids, and a media
     * listener so that playback time inside a quiz reaches onCurrentTime.
     */
    private fun showQuizCard(card: HashMap<String, Any>) {
        lockPortrait()
        baseView?.removeAllViews()
        val cardView = QuizCardView(
            this, journeyId, courseId, moduleId, shareId, sessionId
        )
        cardView.setCardConsumptionListener(this)
        cardView.setNextPrevButtonListener(this)
        cardView.setIsConsumedView(isConsumedView)
        cardView.setIsOverlay(isOverlay)
        cardView.setCardData(card)
        cardView.setVideoAudioListener(this)
        baseView?.addView(cardView)
    }

    private fun showTextCard(card: HashMap<String, Any>) {
        lockPortrait()
        baseView?.removeAllViews()
        val textCardView = TextCardView(this)
        textCardView.setCardConsumptionListener(this)
        textCardView.setIsConsumedView(isConsumedView)
        textCardView.setCardData(card)
        baseView?.addView(textCardView)
    }

    /**
     * Ends the module view. Leave analytics for the last card are raised first, then navigation
     * and header are hidden, and cardConsumedFlag is set so the overlay close button simply
     * finishes.
     */
    private fun showCourseCompletionView() {
        raiseLeaveCardAnalytics()
        baseView?.removeAllViews()
        hideNextPrevButton()
        headerLayout?.visibility = View.GONE
        val completionView = CourseCompletionView(this)
        completionView.setIsLastModule(isLastModule)
        completionView.setViewForJourney(!journeyId.isNullOrEmpty(), nextCourseId)
        completionView.setCourseCompletionListener(this)
        // Replaces the value set above. The view is told "last module" only when the holder's flag
        // and the listener's course flag are both true, so a last module with a false course flag
        // gets false.
        if (isCourseLastModule && isLastModule) {
            completionView.setIsLastModule(true)
        } else {
            completionView.setIsLastModule(false)
        }
        baseView?.addView(completionView)
        cardConsumedFlag = true
    }

    /**
     * Starts from the stored preference, which defaults to false. A "shouldGenerate" override
     * replaces it, and a non-Boolean override throws inside the try so the preference value is
     * kept.
     */
    private fun shouldGenerateCertificate(): Boolean {
        var b = SharePrefUtils.getBoolean(this, "Knownuggets", "kn_certificate_generate", false)
        try {
            val cert = certificateOverrides
            val sg = cert?.get("shouldGenerate")
            if (sg != null) {
                b = sg as Boolean
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return b
    }

    /**
     * Stored URL, replaced by an override "url" only when that value is a String.
     */
    private fun getCertificateUrl(): String {
        var url = SharePrefUtils.getString(this, "Knownuggets", "kn_certificate_url", "")
        try {
            val cert = certificateOverrides

            val u = cert?.get("url")
            if (u is String) {
                url = u
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return url
    }

    // Course-level overrides are only used when no journey id is set
    private val certificateOverrides: HashMap<*, *>?
        get() {
            // Overrides from LMSModulesDataHolder take precedence over the course map's own
            // "certificateOverrides".
            return if (LMSModulesDataHolder.getCertificateOverrides() != null) {
                LMSModulesDataHolder.getCertificateOverrides()
            } else if (journeyId == null && coursesData?.containsKey("certificateOverrides") == true) {
                coursesData?.get("certificateOverrides") as HashMap<*, *>
            } else {
                null
            }
        }


    /**
     * Two modes. With showInBackground true, a certificate is built and attached at alpha 0 after
     * the card, so it is prepared while the card stays visible. With false, the header and footer
     * are hidden and an already built certificate is re-attached alone at full opacity, or one is
     * built, or the completion view is shown when no certificate applies.
     */
    private fun showCertificate(showInBackground: Boolean) {
        if (!showInBackground) {
            hideHeaderAndFooter()
        }
        if (certificateView == null || showInBackground) {
            val url = getCertificateUrl()
            if (shouldShowCertificate(url)) {
                // When no certificate data is available the method stops here, without showing the
                // completion view.
                val certificateData = buildCertificateData(url) ?: return
                if (!showInBackground) {
                    baseView?.removeAllViews()
                }
                certificateView = CertificateView(this)
                certificateView?.certificateData = certificateData
                certificateView?.certificateListener = object : CertificateView.CertificateListener {
                    override fun certificateCloseCallBack() {
                        showCourseCompletionView()
                    }
                }
                baseView?.addView(certificateView)
                if (showInBackground) {
                    certificateView?.alpha = 0f
                }
                certificateView?.prepareCertificate()
            } else if (!showInBackground) {
                showCourseCompletionView()
            }
        } else {
            baseView?.removeAllViews()
            baseView?.addView(certificateView)
            certificateView?.alpha = 1f
        }
    }

    /**
     * Reads coursesData's "certificateOverrides" "params" entry for key. A missing or non-String
     * value throws inside the try and yields "". Holder overrides are not consulted here.
     */
    private fun getCertificateParam(key: String): String {
        try {
            if (coursesData != null && coursesData!!.containsKey("certificateOverrides")) {
                val co = coursesData!!["certificateOverrides"] as HashMap<*, *>?
                val params = co!!.get("params")
                if (params is HashMap<*, *>) {
                    return params[key] as String
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Each query parameter name starts from a stored preference with a "tb-text_N" default and is
     * replaced by a non-empty certificate param. With the defaults, the URL gains tb-text_0=title,
     * tb-text_1=user name and tb-text_2=date.
     */
    private fun buildCertificateData(url: String): CertificateData? {
        var cN = SharePrefUtils.getString(this, "Knownuggets", "kn_certificate_cn", "tb-text_0")
        if (getCertificateParam("cN").isNotEmpty()) {
            cN = getCertificateParam("cN")
        }

        var uN = SharePrefUtils.getString(this, "Knownuggets", "kn_certificate_un", "tb-text_1")
        if (getCertificateParam("uN").isNotEmpty()) {
            uN = getCertificateParam("uN")
        }

        var dC = SharePrefUtils.getString(this, "Knownuggets", "kn_certificate_dc", "tb-text_2")
        if (getCertificateParam("dC").isNotEmpty()) {
            dC = getCertificateParam("dC")
        }

        // Null certificate data from the holder makes every step below a no-op and the method
        // return null.
        val certData = LMSCourseListView.LMSCourseDataHolder.getCertificateData()
        certData?.dt = System.currentTimeMillis()
        certData?.completedAt = System.currentTimeMillis()
        val user = DataUtils.getUser(this)
        if (user != null) {
            // The name is the user's first and last name joined by a space. Without a stored user,
            // the user uid is used.
            certData?.userName = user.firstName + " " + user.lastName
        } else {
            val userUdi = Helper.getUserUid(this)
            certData?.userName = userUdi
        }

        certData?.let {
            // completedAt was set just above, so the !! holds here.
            val date = TimeUtils.getCurrentDateInStringWithSpaces(
                Date(
                    it.completedAt!!
                )
            )
            val uriBuilder = Uri.parse(url).buildUpon()
            uriBuilder.appendQueryParameter(cN, it.title)
            uriBuilder.appendQueryParameter(uN, it.userName)
            uriBuilder.appendQueryParameter(dC, date)
            it.templateURL = uriBuilder.build().toString()

            // Versioned certificates also receive the course name, user name and date as
            // certParams, but only when an active version is stored.
            val certVersion =
                SharePrefUtils.getString(this, "Knownuggets", "kn_certificate_active_version", "")
            if (!certVersion.isNullOrEmpty()) {
                it.certVersion = certVersion
                it.certParams = hashMapOf(
                    "courseName" to (it.title ?: ""),
                    "userName" to (it.userName ?: ""),
                    "completionDate" to date

                )
            }
        }
        return certData
    }

    /**
     * All checks must pass: last module, generation enabled, and a non-empty URL. Inside a journey
     * that has a next course the certificate is withheld. Outside a journey, with cert-on-pass
     * set, a failed course is denied.
     */
    private fun shouldShowCertificate(url: String?): Boolean {
        if (!isLastModule) return false
        if (!shouldGenerateCertificate()) return false

        if (url == null || url.isEmpty()) return false

        if (!journeyId.isNullOrEmpty() && !nextCourseId.isNullOrEmpty()) return false

        if (journeyId.isNullOrEmpty() && LMSCourseModulesListView.LMSModulesDataHolder.getCertOnPass() && LMSCourseAnalytics.getInstance().courseFailed) {
            return false
        }
        return true
    }

    private fun hidePrevButtonInternal() {
        prevButton?.visibility = View.GONE
    }

    private fun showPrevButtonView() {
        prevButton?.visibility = View.VISIBLE
        prevButton?.alpha = 1f
    }

    /**
     * Called by card views, and ignored on the first card.
     */
    override fun showPrevButton() {
        if (cardIndex > 0) {
            footerLayout?.visibility = View.VISIBLE
            prevButton?.visibility = View.VISIBLE
        }
    }

    override fun hideNextButton() {
        footerLayout?.visibility = View.VISIBLE
        nextButton?.visibility = View.GONE
    }

    /**
     * This also makes Previous visible. showCard hides it again on the first card.
     */
    override fun showNextPrevButton() {
        progressLayout?.visibility = View.VISIBLE
        footerLayout?.visibility = View.VISIBLE
        nextButton?.visibility = View.VISIBLE
        prevButton?.visibility = View.VISIBLE
    }

    override fun hideNextPrevButton() {
        progressLayout?.visibility = View.GONE
        footerLayout?.visibility = View.GONE
    }

    /**
     * Despite the name, this sets sensor-driven orientation, so the device may rotate freely.
     */
    fun lockLandscape() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    fun lockPortrait() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Leaves a "done" label in place, so an activation after the last card was consumed does not
     * turn it back into "next".
     */
    private fun setNextButtonActive() {
        nextButton?.background = getDrawable(R.drawable.lms_bg_next_active)
        nextButton?.alpha = 1f

        if (nextButton != null && nextButton?.text != getString(R.string.done)) {
            nextButton?.text = getString(R.string.kn_next)
        }

    }

    /**
     * Returns the consume message when any of image, video, audio or pdf is explicitly false.
     * Missing keys and null maps block nothing. "hotspotImage" is checked separately by callers.
     */
    private fun getConsumeMessage(): String {
        mediaConsumption?.let {
            if (it["image"] == false)
                return getString(R.string.consumeMessage)
            if (it["video"] == false)
                return getString(R.string.consumeMessage)
            if (it["audio"] == false)
                return getString(R.string.consumeMessage)
            if (it["pdf"] == false)
                return getString(R.string.consumeMessage)
        }
        return ""
    }

    /**
     * Entry point for card views, which may pass isAutoPlay true to advance without user action.
     */
    override fun moveToNextCard(isAutoPlay: Boolean) {
        moveToNextCardInternal(isAutoPlay)
    }

    /**
     * With the card consumed there are three cases. A middle card advances, so 3 cards at index 1
     * go to index 2. The last card outside review mode goes to the certificate or the completion
     * view. Anything else returns to the course through onReturnToCourseClicked called without
     * arguments.
     */
    private fun moveToNextCardInternal(isAutoPlay: Boolean = false) {
        if (cardConsumedFlag) {
            releaseYoutube()
            if (cardIndex < cards.size - 1 && cardIndex >= 0) {
                raiseLeaveCardAnalytics()
                lockPortrait()
                cardIndex += 1
                showCard(cards[cardIndex])
            } else if (cardIndex == cards.size - 1 && !isConsumedView) {
                showCertificate(false)
            } else {
                onReturnToCourseClicked()
            }
        } else {
            // An unconsumed card explains what blocks it, except that autoplay suppresses the
            // media message. With no blocking flag the tap does nothing.
            if (getConsumeMessage().isNotEmpty() && !isAutoPlay)
                CustomBottomSheet(this).showBottomSheetWithCallback(
                    "",
                    getConsumeMessage(),
                    "OK",
                    NoOpButtonCallback()
                )
            else if (mediaConsumption?.get("hotspotImage") == false)
                CustomBottomSheet(this).showBottomSheetWithCallback(
                    "",
                    getString(R.string.hotspot_error_msg),
                    "OK",
                    NoOpButtonCallbackAlt()
                )
        }
    }

    /**
     * On the last card the button reads "done", and the certificate is prepared in the background
     * unless the course sits in a journey that has a next course, matching shouldShowCertificate.
     */
    override fun showContinueBtn() {
        nextButton?.visibility = View.VISIBLE
        nextButton?.alpha = 1f
        if (cardIndex == cards.size - 1) {
            nextButton?.text = getString(R.string.done)
            if (!isConsumedView) {
                if (journeyId.isNullOrEmpty() || nextCourseId.isNullOrEmpty()) {
                    showCertificate(true)
                }
            }
        } else {
            nextButton?.text = getString(R.string.continue_str)
        }
    }


    /**
     * Saves cardIndex under "count" in the overload that also receives a PersistableBundle.
     */
    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        val bundle = Bundle()
        bundle.putInt("count", cardIndex)
        outState.putAll(bundle)
        super.onSaveInstanceState(outState, outPersistentState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState.containsKey("count")) {
            try {
                // A non-Int value under "count" is ignored and cardIndex keeps its current value.
                cardIndex = savedInstanceState.get("count") as Int
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Resets the label, reports leaving the current card with its playback position when one was
     * reported, and steps back only when a previous card exists.
     */
    private fun goToPreviousCard() {
        nextButton?.text = resources.getString(R.string.next)
        if (playbackTime != -1L && !isConsumedView)
        {
            Log.d("LMSCBA","489")
            LMSAnalyticsHelper.raiseCardAnalytics(
                this, journeyId, courseId, moduleId, shareId, sessionId,
                lastCardId, null, false, if (playbackTime == -1L) -1L else playbackTime
            )
        }
        if (cardIndex < cards.size && cardIndex > 0) {
            cardIndex -= 1
            releaseYoutube()
            showCard(cards[cardIndex])
        }
    }

    /**
     * Same leave event as goToPreviousCard. It is raised before moving forward and before the
     * completion view.
     */
    private fun raiseLeaveCardAnalytics() {
        if (playbackTime != -1L && !isConsumedView)
        {
            Log.d("LMSCBA","453")
            LMSAnalyticsHelper.raiseCardAnalytics(
                this, journeyId, courseId, moduleId, shareId, sessionId,
                lastCardId, null, false, if (playbackTime == -1L) -1L else playbackTime
            )
        }
    }

    private var isAnalyticsPaused: Boolean? = false

    /**
     * Called by each card view once it is shown. It records the card's id, type and media flags,
     * then decides whether Next starts enabled.
     */
    override fun onCardRendered(
        cardId: String,
        cardData: HashMap<String, Any>,
        mediaConsumptionMap: HashMap<String, Boolean>?
    ) {
        currentCardId = cardId
        cardType = cardData.getString("type", "")
        this.mediaConsumption = mediaConsumptionMap

        // In review mode the flag is set true first, so onCardConsumed skips its counting and
        // CardFbHelper writes but still sets cardStatusMap. The checks below then re-enable Next
        // after the reset that follows.
        if (isConsumedView) {
            cardConsumedFlag = true
            onCardConsumed(cardId, false)
        }
        playbackTime = -1
        cardConsumedFlag = false

        if (!isConsumedView && !isOverlay) {
            Log.d("LMSCBA","569")
            // Card-enter analytics pair the new card with lastCardId, which still names the
            // previous card because it is only updated at the end of this method.
            LMSAnalyticsHelper.raiseCardAnalytics(
                this, journeyId, courseId, moduleId, shareId, sessionId,
                cardId, lastCardId
            )
        }
        if (!isOverlay)
            showNavigationViews()
        // Next is enabled for a card with consumedAt, for an activity opened with the "consumed"
        // extra, or for a card marked true in cardStatusMap this session. Every other case
        // disables it.
        if (cardData.containsKey("consumedAt") || consumedFromIntent) {
            cardConsumedFlag = true
            setNextButtonActive()
        } else {
            if (cardStatusMap[cardId] != null) {
                if (cardStatusMap[cardId] is Boolean) {
                    if (cardStatusMap[cardId] is Boolean && ((cardStatusMap[cardId] as Boolean))) {
                        cardConsumedFlag = true
                        setNextButtonActive()
                    } else {
                        setNextDisabled()
                    }
                } else {
                    setNextDisabled()
                }
            } else {
                setNextDisabled()
            }
        }
        lastCardId = cardId
    }

    private fun setNextDisabled() {
        nextButton?.background = getDrawable(R.drawable.lms_bg_next_inactive)
        nextButton?.alpha = 0.3f
    }

    /**
     * Counting and CardFbHelper writes are guarded by cardConsumedFlag, so a repeated call for the
     * same card does not count twice. With a counter at 0 and an empty map, the first card sets it
     * to 1 and later cards add 1 each.
     */
    override fun onCardConsumed(cardId: String, fromQuiz: Boolean) {
        if (!cardConsumedFlag) {
            consumedCards[cardId] = true
            if (LMSCourseAnalytics.getInstance().cardsCompletedInCurrentSession == 0) {
                LMSCourseAnalytics.getInstance().cardsCompletedInCurrentSession = consumedCards.size
            } else {
                LMSCourseAnalytics.getInstance().cardsCompletedInCurrentSession += 1
            }
        }
        cardStatusMap[cardId] = true
        // The reference path is "journey/share/course" inside a journey and "course/share"
        // otherwise. The second form requires a non-null courseId.
        val refId = if (!journeyId.isNullOrEmpty()) {
            "$journeyId/$shareId/$courseId"
        } else {
            "${courseId!!}/$shareId"
        }

        // On the last card the module is marked consumed and module analytics are raised once.
        // After 200 ms the button shows "done" and the certificate is prepared in the background.
        if (cards.size - 1 == cardIndex) {
            if (!isConsumedView && !cardConsumedFlag) {
                CardFbHelper.consumeModule(this, refId, moduleId)
                LMSAnalyticsHelper.raiseModuleConsumeAnalytics(
                    this,
                    journeyId,
                    courseId,
                    moduleId,
                    shareId,
                    sessionId
                )
            }

            Handler().postDelayed({
                nextButton?.text = getString(R.string.done)
                if (!isConsumedView) {
                    if (journeyId.isNullOrEmpty() || nextCourseId.isNullOrEmpty()) {
                        showCertificate(true)
                    }
                }
            }, 200)
            if (isCourseLastModule && isLastModule) {
                isCompletedCourse = true
            }
        } else
            nextButton?.text = getString(R.string.next)
        if (!cardConsumedFlag) {
            CardFbHelper.consumeCard(
                this,
                refId,
                moduleId,
                cardId
            )
            // A quiz card consumed after the course was marked failed also gets its quiz status
            // updated.
            if (fromQuiz && LMSCourseAnalytics.getInstance().courseFailed) {
                CardFbHelper.updateQuizStatus(this, refId, moduleId, cardId)
            }
        }
        // Consume analytics are raised on every call outside review mode, including repeated calls
        // for a card already consumed.
        if (!isConsumedView) {
            LMSAnalyticsHelper.raiseConsumeAnalytics(
                this,
                journeyId,
                courseId,
                moduleId,
                cardId,
                shareId,
                sessionId
            )
        }
        setNextButtonActive()
        cardConsumedFlag = true
    }

    override fun isCardConsumed(): Boolean {
        return cardConsumedFlag
    }

    override fun onCurrentTime(progSec: Long) {
        playbackTime = progSec
    }

    override fun onNextCourseButtonClicked(mLMSJourneyNextCourseID: String?) {
        // After 100 ms the activity finishes. With no next course it posts CourseCompletionEvent
        // with this module's index and the course flag. Otherwise it returns RESULT_OK with its
        // intent and posts AliasResolver carrying the next course id.
        Handler().postDelayed({
            if (mLMSJourneyNextCourseID.isNullOrEmpty()) {
                finish()
                EventBus.getDefault().post(CourseCompletionEvent(moduleIndex, isCourseLastModule))
            } else {
                setResult(RESULT_OK, intent)
                finish()
                EventBus.getDefault().post(AliasResolver(mLMSJourneyNextCourseID))
            }
        }, 100)
    }

    /**
     * RESULT_OK is set only when the completion view asks to go back to the overview.
     */
    override fun onReturnToCourseClicked(backToOverview: Boolean) {
        if (backToOverview) {
            setResult(RESULT_OK)
        }
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Re-raises card-enter analytics only after an onPause that reported leaving, such as when
        // the screen turned off. A back press stops this.
        if (!isConsumedView && isAnalyticsPaused == true && !isBackPressed) {
            Log.d("LMSCBA","onResume")
            isAnalyticsPaused = false
            LMSAnalyticsHelper.raiseCardAnalytics(
                this,
                journeyId,
                courseId,
                moduleId,
                shareId,
                sessionId,
                currentCardId,
                lastCardId
            )
        }
    }

    /**
     * Media and the current card are always paused. Leave analytics are raised only when the
     * screen is no longer interactive, so switching apps with the screen on raises nothing.
     */
    override fun onPause() {
        super.onPause()
        videoCard?.onPause()
        audioCard?.onPause()
        pauseCurrentCard()
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        val isActiveExternal = powerManager.isInteractive

        if (!isConsumedView && !isActiveExternal && !isBackPressed) {
            Log.d("LMSCBA","onPause")
            isAnalyticsPaused = true
            LMSAnalyticsHelper.raiseCardAnalytics(
                this,
                journeyId,
                courseId,
                moduleId,
                shareId,
                sessionId,
                lastCardId,
                null,
                false, if (playbackTime == -1L) -1L else playbackTime
            )
        }
    }

    /**
     * Only the video card holds a YouTube fragment, so only it is released before moving to
     * another card.
     */
    fun releaseYoutube() {
        videoCard?.destroyYoutubeFragment()
    }

    /**
     * Child 0 is the card view, because a background certificate is added after it.
     */
    fun pauseCurrentCard() {
        val child = baseView?.getChildAt(0)
        if (child is BaseCardView) {
            child.onPauseBase()
        }
    }


    override fun pageTitle(title: String) {
        cardCountText?.text = title
    }

    /**
     * Only scorm-lms cards react to rotation: landscape hides the header, progress and footer, and
     * portrait brings them back.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (currentCardType == "scorm-lms") {
            when (newConfig.orientation) {
                Configuration.ORIENTATION_LANDSCAPE -> hideHeaderAndFooter()

                Configuration.ORIENTATION_PORTRAIT -> showHeaderAndFooter()

            }
        }
    }

    override fun onNewIntent(intent: Intent, caller: ComponentCaller) {
        super.onNewIntent(intent, caller)
    }

    override fun onDestroy() {
        super.onDestroy()
        audioCard?.onDestroy()
        videoCard?.onDestroy()
    }

    override fun hideHeaderAndFooter() {
        hideViewAnimated(headerLayout, false)
        hideViewAnimated(progressLayout, false)
        hideViewAnimated(footerLayout, false)
    }

    override fun showHeaderAndFooter() {
        showViewAnimated(headerLayout, true)
        showViewAnimated(progressLayout, true)
        showViewAnimated(footerLayout, true)
    }

    /**
     * Visibility is set first and the view then slides down by its own height over 500 ms. With
     * fillAfter false the view does not keep the moved position. The setView argument, not the
     * method name, decides the final visibility.
     */
    fun hideViewAnimated(view: View?, setView: Boolean) {

        if (view == null) {
            return
        }
        if (setView) {
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
        val transition = TranslateAnimation(
            0f,
            0f,
            0f,
            view.height.toFloat()
        )
        transition.duration = 500
        transition.fillAfter = false
        view.startAnimation(transition)
    }


    /**
     * Mirrors hideViewAnimated, sliding the view up from its own height to its place over 500 ms.
     */
    fun showViewAnimated(view: View?, setView: Boolean) {
        if (view == null) {
            return
        }

        if (setView) {
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }

        val transition = TranslateAnimation(
            0f,
            0f,
            view.height.toFloat(),
            0f
        )
        transition.duration = 500
        transition.fillAfter = false
        view.startAnimation(transition)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 230 resumes playback of the overlay video card, whatever the result code.
        if (requestCode == 230) {
            videoOverlayCard?.onPlayButtonClicked(true)
        }
        // RESULT_OK from language selection, started with code 101, is passed on to the caller.
        // The activity then closes through onBackPressed, with the pending flag set so the survey
        // card cannot take that back press.
        if (resultCode == RESULT_OK && requestCode == 101) {
            setResult(RESULT_OK)
            isActivityResultPending = true
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        // A survey card handles back presses itself. Otherwise the activity closes, and outside
        // review and overlay modes one leave event is raised, with isBackPressed stopping onPause
        // from raising another.
        if (surveyCard != null && !isActivityResultPending) {
            surveyCard?.onBackPressed()
        } else {
            super.onBackPressed()
            if (!isConsumedView) {
                if (!isOverlay) {
                    isBackPressed = true
                    Log.d("LMSCBA","onbackpressed")
                    LMSAnalyticsHelper.raiseCardAnalytics(
                        this, journeyId, courseId, moduleId, shareId, sessionId,
                        lastCardId, null, false, if (playbackTime == -1L) -1L else playbackTime
                    )
                }
            }
        }
        isActivityResultPending = false
    }

    /**
     * Copies this module's course state into LMSCourseListView.LMSCourseDataHolder for the next
     * screen, then starts language selection with request code 101, which onActivityResult
     * handles.
     */
    private fun launchLanguageSelection() {
        val courseId = courseId
        LMSCourseListView.LMSCourseDataHolder.setLMSCourseData(coursesData)
        LMSCourseListView.LMSCourseDataHolder.setCourseId(this.courseId)
        LMSCourseListView.LMSCourseDataHolder.setJourneyId(journeyId)
        LMSCourseListView.LMSCourseDataHolder.setSessionId(sessionId)
        LMSCourseListView.LMSCourseDataHolder.setShareId(shareId)
        LMSCourseListView.LMSCourseDataHolder.setIsCompletedCourse(isCompletedCourse)
        if (isConsumedView) {
            // In review mode the course is always reported as completed, overriding
            // isCompletedCourse.
            LMSCourseListView.LMSCourseDataHolder.setIsCompletedCourse(true)
        }
        LMSCourseListView.LMSCourseDataHolder.setTotalCount(totalCount)
        val intent = Intent(this, LanguageSelectionActivity::class.java)
        intent.putExtra("lmsID", courseId)
        intent.putExtra("fromCard", true)
        intent.putExtra(
            "lockBackButton",
            getIntent()?.getBooleanExtra("lockBackButton", false)
        )
        startActivityForResult(intent, 101)
    }

    /**
     * Lets subclasses change the consumed flag that gates Next and the overlay close button.
     */
    protected fun setCardConsumed(isConsumed: Boolean) {
        cardConsumedFlag = isConsumed
    }

    protected fun isConsumedFromIntent(): Boolean {
        return consumedFromIntent
    }

    /**
     * Shows the module's "remainingTime", formatted by TimeUtils.secToTime, in the time-left
     * label.
     */
    private fun updateTimeLeft() {
        timeLeftLayout?.visibility = View.VISIBLE
        timeLeftText?.text =
            modulesData?.let { TimeUtils.secToTime(it.getInt("remainingTime", 0)) }
    }

    /**
     * Forwards every connectivity broadcast to onNetworkChanged.
     */
    inner class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            onNetworkChanged(context)
        }
    }

    private fun registerConnectivityReceiver() {
        connectivityReceiver = ConnectivityReceiver()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.registerReceiver(
                connectivityReceiver,
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            )
        } else {
            registerReceiver(
                connectivityReceiver,
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            )
        }
    }

    private fun onNetworkChanged(context: Context) {
        try {
            val connectivityManager =
                context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNet = connectivityManager.activeNetworkInfo
            // The first broadcast arrives on registration and is ignored
            if (!isNetworkInitialized) {
                isNetworkInitialized = true
            } else {
                // The banner is hidden only when an active network reports it is connected. A null
                // network shows it.
                if (activeNet != null && activeNet.isConnected) {
                    noInternetLayout?.visibility = View.GONE
                } else {
                    noInternetLayout?.visibility = View.VISIBLE
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

}
