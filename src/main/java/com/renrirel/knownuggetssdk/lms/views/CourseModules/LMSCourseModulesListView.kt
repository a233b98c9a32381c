/*
 * Shows the lessons (modules) of one learning course with a header, overall progress and estimated
 * time left, and launches the lesson player for a chosen lesson. During construction it reads the
 * course map and identifiers from LMSCourseDataHolder, picks the language from shared preferences,
 * and subscribes to module data through LMSCourseModuleFBHelper. Every module-data delivery runs
 * doOnLmsDataAdded, which merges progress into the module and card maps, estimates remaining time,
 * and hands the sorted list to LMSCourseModuleAdapter. A lesson launch passes its state through
 * the LMSModulesDataHolder singleton. The shared LMSCourseAnalytics object is filled along the way
 * and finished in raiseInternalCallback, while course-completion events from EventBus chain to the
 * next lesson or close the activity.
 */
package com.renrirel.knownuggetssdk.lms.views.CourseModules

import state.BaseNuggetActivity
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.bus.events.LMSCourseViewFinishEvent
import com.renrirel.knownuggetssdk.bus.events.LMSLaunchNextCourseEvent
import com.renrirel.knownuggetssdk.lms.activities.LMSCardBaseActivity
import com.renrirel.knownuggetssdk.lms.activities.LanguageSelectionActivity
import com.renrirel.knownuggetssdk.lms.analytics.LMSAnalyticsHelper
import com.renrirel.knownuggetssdk.lms.fbUtils.CardFbHelper
import com.renrirel.knownuggetssdk.lms.views.CourseLanguageSelection.LangSelectionFbHelper
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.LMSCourseListView.LMSCourseDataHolder
import com.renrirel.knownuggetssdk.lms.views.CourseModules.adapter.LMSCourseModuleAdapter
import com.renrirel.knownuggetssdk.lms.views.certificates.CertificateData
import com.renrirel.knownuggetssdk.lms.views.certificates.CertificateHelper
import com.renrirel.knownuggetssdk.lms.views.certificates.CertificateViewActivity
import com.renrirel.knownuggetssdk.lms.views.coursecards.ScormCardView
import com.renrirel.knownuggetssdk.lms.views.customviews.CircularProgressBar
import com.renrirel.knownuggetssdk.modelClasses.lmsCallback.CardInfo
import com.renrirel.knownuggetssdk.modelClasses.lmsCallback.LMSCourseAnalytics
import com.renrirel.knownuggetssdk.utils.DataUtils
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils
import com.renrirel.knownuggetssdk.utils.NetworkUtils
import com.renrirel.knownuggetssdk.utils.SharePrefUtils
import com.renrirel.knownuggetssdk.utils.TimeUtils
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getBoolean
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getDouble
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getHashMap
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getInt
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getLong
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getString
import com.renrirel.knownuggetssdk.utils.scorm.ScormHelper
import coursecompletion.CourseCompletionEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.net.URI
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

/**
 * The hosting context must be an Activity, and an AppCompatActivity for the toolbar and for
 * finishing. init, lesson launches and completion handling cast context directly, so inflating
 * this view anywhere else throws ClassCastException on those paths. onClick handles the language
 * row and the start button.
 */
class LMSCourseModulesListView : RelativeLayout, View.OnClickListener {

    private var mToolbar: Toolbar? = null
    private var mLlLangChange: LinearLayout? = null
    private var mSdvThumbnail: SimpleDraweeView? = null
    private var mTvNoContentMessage: TextView? = null
    private var mRVCourseModuleList: RecyclerView? = null
    private var mLMSCourseModuleAdapter: LMSCourseModuleAdapter? = null
    private var mProgressBar: ProgressBar? = null
    private var mTvCourseDetailTitle: TextView? = null
    private var mTvCourseDetailDescription: TextView? = null
    /**
     * Module maps shown by the adapter, each identified by its "key" entry. The same list object
     * goes to the adapter on every update and is edited in place by the key-based upsert and by
     * sortLmsCourseList. Its order after sorting is the display order that onStartLessonsClicked
     * and onCourseCompletion index into.
     */
    private var mLmsCourseModuleList: ArrayList<HashMap<String, Any>>? = null
    private var mLmsDetailData: HashMap<String, Any>? = null
    private var mLmsModuleDataMap: HashMap<String, Any>? = null
    private var mLmsProgressMap: HashMap<String, Any>? = null
    private var mPbModulesProgressBar: CircularProgressBar? = null
    private var mtvProgressPercentage: TextView? = null
    private var mTvStartLessons: TextView? = null
    private var mLMSDetailId: String? = null
    private var mLMSDefaultLangId: String? = null
    private var mLMSLangId: String? = null
    private var mLmsJourneyList: ArrayList<HashMap<String, Any>>? = null
    /**
     * Share of lessons consumed, as a fraction from 0 to 1 and not a percentage; it is multiplied
     * by 100 for display. doOnLmsDataAdded and setLmsModuleCardDetailInCallback both overwrite it,
     * each with its own divisor.
     */
    private var mainProgressPercent = 0f
    /**
     * Hides the time-left row and is passed to the adapter and into each launched module map. It
     * starts from preferences, the course data can replace it, and estimateTimeRemainingForCard
     * forces it to true when a media, overlay or SCORM card reports a zero duration; code after
     * init does not set it back to false.
     */
    private var disableETA = false
    private var mTimeInSec: Long = 0
    /**
     * Set once the automatic launch has fired, so later data deliveries do not schedule another
     * one.
     */
    private var isLaunched = false
    private var isFromDirectLaunch = false
    private var debounceTimer: Timer? = null
    private var fromLanguageReset: Boolean = false
    private var mCourseTotalCountMap: HashMap<String, Long>? = null
    private var mTransitionLayout: ConstraintLayout? = null
    private var isFromCourseCompletion: Boolean = false
    private var mCallBackRaisedToHost = false

    private var cl_cert_notes_container: ConstraintLayout? = null
    private var iv_cert_notes: ImageView? = null
    private var tv_cert_notes: TextView? = null
    private var iv_cert_arrow: ImageView? = null

    private var mLLTimeLeft: LinearLayout? = null
    private var mTvTimeLeft: TextView? = null


    constructor(context: Context?) : super(context) {
        init(context, null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(context, null)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs)
    }

    /**
     * True when the course is already finished. It suppresses per-card ETAs and forces 100%
     * progress. At runtime it flips to true when progress reaches 100%, or when an update arrives
     * without progress after earlier progress was seen.
     */
    private var isCompletedCourseView: Boolean = false
    /**
     * -1 means unknown. resolveLMSdata fills it from the course map only while it is still -1, and
     * the value is passed on unchanged to the lesson and language screens.
     */
    private var mTotalCount: Long = -1
    private var mLMSCourseId: String? = ""
    private var mLMSModuleId: String? = ""
    private var mLMSJourneyId: String? = ""
    private var SESSION_ID: String? = ""
    private var mShareId: String? = ""
    /**
     * Creation time of the shared feed item in milliseconds, kept only when the course map holds
     * it as a Long. isCourseLocked counts unlock days from the start of that day.
     */
    private var mSharedAt: Long? = 0


    /**
     * Order matters here. Views must be found before the RecyclerView and toolbar are set up, and
     * the analytics instance is cleared before any of its fields is set for this session. The
     * course map is resolved next, which starts the module subscription. setCallbackData runs last
     * so it sees the resolved identifiers and the completed-course flag.
     */
    fun init(context: Context?, attrs: AttributeSet?) {
        val view: View = LayoutInflater.from(context).inflate(R.layout.lms_course_modules_list_view, this)

        initView(view)
        setRecyclerView()
        LMSCourseAnalytics.clearInstance()

        // A context that is not an Activity makes this cast throw. When the isFromDirectLaunch
        // extra is missing, or there are no extras at all, the flag is false.
        val bundle = (context as Activity).intent?.extras ?: null
        isFromDirectLaunch = bundle?.getBoolean("isFromDirectLaunch") ?: false
        // The transition overlay covers the list until doOnLmsDataAdded either hides it or hands
        // off to the delayed automatic launch.
        if (isFromDirectLaunch || BaseNuggetActivity.shouldLaunchNextCourse) {
            mTransitionLayout?.visibility = View.VISIBLE
        }


        // These values come from LMSCourseDataHolder, as set by the previous screen or by
        // doOnLanguageChangeClicked. The module id is not among them and stays empty here.
        mLmsDetailData = LMSCourseDataHolder.getLMSCourseData()
        mLMSCourseId = LMSCourseDataHolder.consumeCourseId()
        mLMSJourneyId = LMSCourseDataHolder.consumeJourneyId()
        SESSION_ID = LMSCourseDataHolder.sessionId
        mShareId = LMSCourseDataHolder.shareId

        mTotalCount = LMSCourseDataHolder.getTotalCount()
        mLmsJourneyList = LMSCourseDataHolder.getJourneyList()

        mCourseTotalCountMap = LMSCourseDataHolder.courseTotalCount
        mLmsDetailData?.let {
            if (it.containsKey("feedCreatedAt")) {
                if ((mLmsDetailData!!["feedCreatedAt"] is Long))
                    mSharedAt = mLmsDetailData!!["feedCreatedAt"] as Long
            }
        }


        // When the holder gives no session id, the current time in milliseconds becomes the id.
        // Analytics raised from this view and from launched lessons then share that one value.
        if (SESSION_ID.isNullOrEmpty()) {
            SESSION_ID = "${Calendar.getInstance().timeInMillis}"
        }
        Log.d("lmsSessionId", "$SESSION_ID")

        // The global preference gives the starting value, and a disableETA entry in the course
        // map, when present, replaces it for this course.
        val isDisableEta = SharePrefUtils.getBoolean(context, "Knownuggets", "kn_disable_eta", false)

        disableETA = isDisableEta

        mLmsDetailData?.let {
            if (it.containsKey("disableETA")) {
                disableETA = mLmsDetailData!!.getBoolean("disableETA", false)
            }
        }

        mLmsDetailData?.let {
            if (it.containsKey("certOnPass")) {
                LMSModulesDataHolder.setCertOnPass(mLmsDetailData!!.getBoolean("certOnPass", false))
            }
        }



        // A completed-course view raises its open event right away, using the module id that is
        // still empty.
        isCompletedCourseView = LMSCourseDataHolder.isCompletedCourse
        if (isCompletedCourseView) {
            LMSAnalyticsHelper.raiseOpenAnalytics(getContext(), mLMSJourneyId, mLMSCourseId, mLMSModuleId, mShareId, SESSION_ID)
            KnowNuggetsSDK.isLMSForNonLogin=false
        }

        // Without course data there is nothing to show, so the activity is sent back.
        // setCallbackData still runs afterwards.
        mLmsDetailData?.let {
            resolveLMSdata(it)
        } ?: run {
            (context as Activity).onBackPressed()
        }
        setCallbackData()
    }

    private var timeOutRemoveTimer: CountDownTimer = object : CountDownTimer(1000 * 10, 10) {
        override fun onFinish() {
            mPbModulesProgressBar?.progress = mainProgressPercent
        }

        override fun onTick(p0: Long) {
            val progress = ((1000 * 10) - p0.toDouble()).toFloat() / (1000 * 10)

            if (progress < 0.25f) {
                mPbModulesProgressBar?.progress = progress
            }
        }
    }

    /**
     * The adapter receives the list object before it holds any data. init calls this before the
     * completed flag and disableETA are read, so both still have their defaults here;
     * doOnLmsDataAdded passes the real values later. A tap on a module row goes straight to
     * launchCardActivity.
     */
    fun setRecyclerView() {
        mLmsCourseModuleList = ArrayList<HashMap<String, Any>>()
        mLMSCourseModuleAdapter = LMSCourseModuleAdapter()
        mLMSCourseModuleAdapter!!.setLMSClickListener(object : LMSModuleClickListener {
            override fun onModuleClicked(courseModuleData: HashMap<String, Any>?) {
                launchCardActivity(courseModuleData)
            }
        })
        val manager = LinearLayoutManager(context)
        mRVCourseModuleList?.layoutManager = manager
        mRVCourseModuleList?.adapter = mLMSCourseModuleAdapter

        mLMSCourseModuleAdapter?.setLMSCourseModuleList(mLmsCourseModuleList, isCompletedCourseView, disableETA)

    }

    /**
     * Looks up the views of the inflated layout and wires the clicks. setToolbar and
     * applyStatusBarInset run last because they rely on the toolbar and header views found above.
     */
    private fun initView(view: View?) {
        mRVCourseModuleList = view!!.findViewById<RecyclerView>(R.id.rv_module_list)
        mProgressBar = view.findViewById<ProgressBar>(R.id.lmsProgress)
        mTvNoContentMessage = view.findViewById<TextView>(R.id.tvNoLMS)
        mSdvThumbnail = view.findViewById<SimpleDraweeView>(R.id.course_detail_thumbnail)
        mLlLangChange = view.findViewById<LinearLayout>(R.id.languageLayout)
        mTvCourseDetailTitle = view.findViewById<TextView>(R.id.course_detail_title)
        mTvCourseDetailDescription = view.findViewById<TextView>(R.id.course_detail_description)
        mPbModulesProgressBar = view.findViewById<CircularProgressBar>(R.id.pbModuleProgress)
        mToolbar = view.findViewById(R.id.toolbar)
        mTvStartLessons = view.findViewById(R.id.tvStartLessons)
        mtvProgressPercentage = view.findViewById(R.id.tvProgressPercentage)
        mTransitionLayout = view.findViewById(R.id.transition_loader)

        cl_cert_notes_container = view.findViewById(R.id.cl_cert_notes_container)
        iv_cert_notes = view.findViewById(R.id.iv_cert_notes)
        tv_cert_notes = view.findViewById(R.id.tv_cert_notes)
        iv_cert_arrow = view.findViewById(R.id.iv_cert_arrow)

        mLLTimeLeft = view.findViewById(R.id.llTimeLeft)
        mTvTimeLeft = view.findViewById(R.id.tvTimeLeft)

        mLlLangChange?.setOnClickListener(this)

        mTvStartLessons?.setOnClickListener(this)

        setToolbar()
        applyStatusBarInset(view)
    }

    /**
     * Moves the language row, toolbar and thumbnail below the status bar and sizes the statusBarBg
     * view to match it. The original padding and margins are captured once, outside the listener,
     * so each inset pass adds the inset to the layout value instead of stacking: a toolbar with an
     * 8 px top margin and a 24 px inset gets 32 px on every pass, not 56 on the second. Layout
     * params are reassigned only when the target value differs.
     */
    private fun applyStatusBarInset(root: View) {
        val languageLayout = root.findViewById<View>(R.id.languageLayout)
        val toolbar = root.findViewById<View>(R.id.toolbar)
        val statusBarBg = root.findViewById<View>(R.id.statusBarBg)
        val thumbnail = root.findViewById<View>(R.id.course_detail_thumbnail)
        val languagePaddingTop = languageLayout?.paddingTop ?: 0
        val toolbarTopMargin = (toolbar?.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        val thumbnailTopMargin = (thumbnail?.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0

        ViewCompat.setOnApplyWindowInsetsListener(root) { _, insets ->
            val statusBarInset = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top

            languageLayout?.setPadding(
                languageLayout.paddingLeft,
                languagePaddingTop + statusBarInset,
                languageLayout.paddingRight,
                languageLayout.paddingBottom
            )

            (toolbar?.layoutParams as? ViewGroup.MarginLayoutParams)?.let { lp ->
                val targetTopMargin = toolbarTopMargin + statusBarInset
                if (lp.topMargin != targetTopMargin) {
                    lp.topMargin = targetTopMargin
                    toolbar.layoutParams = lp
                }
            }

            (thumbnail?.layoutParams as? ViewGroup.MarginLayoutParams)?.let { lp ->
                val targetTopMargin = thumbnailTopMargin + statusBarInset
                if (lp.topMargin != targetTopMargin) {
                    lp.topMargin = targetTopMargin
                    thumbnail.layoutParams = lp
                }
            }

            if (statusBarBg != null && statusBarBg.layoutParams.height != statusBarInset) {
                statusBarBg.layoutParams.height = statusBarInset
                statusBarBg.requestLayout()
            }

            insets
        }
        // Asks for a fresh inset dispatch so the listener above receives the current status bar
        // height.
        ViewCompat.requestApplyInsets(root)
    }

    /**
     * Takes the course id from the "key" entry and works out which language to show. It saves that
     * language, starts the module subscription and fills the header. A missing key or default
     * language stops here, which leaves the list empty and no subscription started.
     */
    private fun resolveLMSdata(lmsData: HashMap<String, Any>) {

        if (lmsData.containsKey("key")) {
            if (lmsData["key"] is String) {
                mLMSDetailId = lmsData["key"] as String?
            }
        }
        Log.d("courseModuleLV", "cid " + mLMSCourseId + " jid " + mLMSJourneyId + "detailID" + mLMSDetailId)

        // fetch the default language
        mLMSDefaultLangId = lmsData.getString("defaultLanguage", "eng");
        if (mLMSDetailId.isNullOrEmpty() || mLMSDefaultLangId.isNullOrEmpty()) {
            return
        }

        //retrieve the language from sharedPref
        var prefName = ""
        // The preference key pairs the share id with the journey id when there is one, and with
        // the course id otherwise: share "s1" in journey "j1" reads "s1||j1". onLMSModuleEmpty
        // rebuilds the same key.
        if (!mLMSJourneyId.isNullOrEmpty()) {
            prefName = mShareId + "||" + mLMSJourneyId
        } else {
            prefName = mShareId + "||" + mLMSCourseId
        }
        val langName = SharePrefUtils.getString(context, "KN_PREF", prefName, "")
        Log.d("lms-selectLang-b", langName)

        // check if stored language is same as available for lms data, else use the default
        val langMaps = lmsData["languages"] as HashMap<String, Any>
        // A stored language is kept only if the course's languages map has that code; otherwise
        // the default is used. For example, a stored "fra" on a course offering only "eng" and
        // "hin" falls back to the default. The cast above requires the course data to contain a
        // languages map.
        mLMSLangId = if (langName!!.isNotEmpty() && validateLang(langName, langMaps)) langName else mLMSDefaultLangId

        //save the resolved language
        saveLanguage()

        //save the language in Analytics
        LMSCourseAnalytics.getInstance().languageSelected = mLMSLangId

        // store the final language
        SharePrefUtils.set(context, "KN_PREF", prefName, mLMSLangId)

        //set listener for Modules
        setListenerForLMSModules()

        //set up course detail header
        setHeaderDetails(mLMSLangId, langMaps, langName, mLMSDefaultLangId)

        //store the total count passed for the course
        if (mTotalCount == -1L && lmsData["totalCount"] != null && lmsData["totalCount"] is Long) {
            // The holder's count takes priority. The course map supplies the count only while it
            // is still -1, and a Long or an Int value is accepted.
            mTotalCount = lmsData["totalCount"] as Long
        } else if (mTotalCount == -1L && lmsData["totalCount"] != null && lmsData["totalCount"] is Int) {
            mTotalCount = (lmsData["totalCount"] as Int).toLong()
        }
        Log.d("totalCount", "" + lmsData["totalCount"])
    }

    /**
     * The journey id, when present, identifies the card whose language is saved; otherwise the
     * course id does.
     */
    private fun saveLanguage() {
        val cardUid = if (mLMSJourneyId.isNullOrEmpty()) mLMSCourseId else mLMSJourneyId
        LangSelectionFbHelper.saveLanguageId(context, mLMSLangId!!, cardUid!!, isCompletedCourseView)
    }

    private fun validateLang(langCode: String, languagesMap: HashMap<String, Any>?): Boolean {
        return languagesMap?.containsKey(langCode) ?: false
    }

    private fun setHeaderDetails(langCode: String?, languagesMap: HashMap<String, Any>?, selectedLangCode: String?, defaultLangCode: String?) {

        // If the resolved language has no entry, the header is filled again using the default
        // language code, but only when the default differs from the code just tried.
        if (languagesMap?.containsKey(langCode) == true && languagesMap[langCode] is HashMap<*, *>) {

            val map = languagesMap[langCode] as HashMap<String, Any>

            mTvCourseDetailTitle?.text = map["title"] as? String

            //set the Course Title on Analytics callback object
            LMSCourseAnalytics.getInstance().courseTitle = map.getString("title", "")

            if (!map.getString("description").isNullOrEmpty()) {
                mTvCourseDetailDescription?.visibility = View.VISIBLE
                mTvCourseDetailDescription?.text = map["description"] as? String
            } else {
                mTvCourseDetailDescription?.visibility = View.GONE
            }
            //set the Course description on Analytics callback object
            LMSCourseAnalytics.getInstance().courseDescription = map.getString("description", "")

            //set the Course Banner Url on Analytics callback object
            LMSCourseAnalytics.getInstance().courseBannerUrl = map.getString("miniThumbnail", "")
            ImageLoaderUtils.setProgressiveImageCenterCrop(mSdvThumbnail, map["miniThumbnail"] as? String)

        } else {
            if (defaultLangCode != langCode) {
                setHeaderDetails(defaultLangCode, languagesMap, selectedLangCode, defaultLangCode)
            }

        }

        //if languages has default lang then set details in analytics
        if (languagesMap?.containsKey(defaultLangCode) == true && languagesMap[defaultLangCode] is HashMap<*, *>) {

            // Whatever language the header shows, the analytics title, description and banner end
            // up taken from the default language whenever the languages map has an entry for it.
            // These values replace the ones set above.
            val mapOfDefaultLang = languagesMap[defaultLangCode] as HashMap<String, Any>

            //set the Course Title on Analytics callback object
            LMSCourseAnalytics.getInstance().courseTitle = mapOfDefaultLang.getString("title", "")

            //set the Course description on Analytics callback object
            LMSCourseAnalytics.getInstance().courseDescription = mapOfDefaultLang.getString("description", "")

            //set the Course Banner Url on Analytics callback object
            LMSCourseAnalytics.getInstance().courseBannerUrl = mapOfDefaultLang.getString("miniThumbnail", "")
        }

    }

    /**
     * Shows the spinner and subscribes to module data for the resolved language. Each data
     * delivery reruns doOnLmsDataAdded on the same list, which is why modules are upserted by key
     * rather than appended.
     */
    private fun setListenerForLMSModules() {
        showProgress()
        LMSCourseModuleFBHelper.setListenerForModules(context, mLMSLangId, mLMSCourseId, mLMSJourneyId, mShareId, object : LMSModuleFbCallback {
            override fun onLMSModuleDataFailed() {
                hideProgress()
            }

            override fun onLMSModuleDataReceived(lmsData: HashMap<String, Any>, progressMap: HashMap<String, Any>?) {

                Log.d("ModuleprogressMap", "$progressMap pM: $mLmsProgressMap")

                hideProgress()
                // The raw module map is kept so that raiseInternalCallback can rebuild analytics
                // from it later.
                mLmsModuleDataMap = lmsData

                if (progressMap != null) {
                    // A new progress map replaces the stored one. A null one keeps the stored map,
                    // so doOnLmsDataAdded still works with the last known progress.
                    mLmsProgressMap = progressMap
                } else if (mLmsProgressMap != null) {
                    // No progress in this update while earlier progress exists: show the course as completed
                    isCompletedCourseView = true
                }

                doOnLmsDataAdded(lmsData, mLmsProgressMap)
            }

            // No modules exist for the resolved language. If the stored language differs from the
            // default, the course switches to the default: progress is reset unless the course
            // retains progress or is already completed, the default is saved in both stores, and
            // the subscription restarts. On that retry the stored language equals the default, so
            // a second empty result leaves the screen instead of looping.
            override fun onLMSModuleEmpty() {
                val prefName = if (!mLMSJourneyId.isNullOrEmpty()) mShareId + "||" + mLMSJourneyId else mShareId + "||" + mLMSCourseId
                val langName = SharePrefUtils.getString(context, "KN_PREF", prefName, "")
                if (mLMSDefaultLangId != null && mLMSDefaultLangId != langName) {
                    val cardUid = if (mLMSJourneyId.isNullOrEmpty()) mLMSCourseId else mLMSJourneyId
                    if (cardUid != null) {
                        if (mLmsDetailData?.getBoolean("retainProgress", false) != true && !isCompletedCourseView) {
                            // The progress path is journey/share/course for a journey and
                            // course/share otherwise.
                            val cardDataPath = if (!mLMSJourneyId.isNullOrEmpty()) mLMSJourneyId + "/" + mShareId + "/" + mLMSCourseId else mLMSCourseId!! + "/" + mShareId
                            CardFbHelper.resetProgress(context, cardUid, cardDataPath, !mLMSJourneyId.isNullOrEmpty())
                        }
                        LangSelectionFbHelper.saveLanguageId(context, mLMSDefaultLangId!!, cardUid, isCompletedCourseView)
                    }
                    SharePrefUtils.set(context, "KN_PREF", prefName, mLMSDefaultLangId)
                    setListenerForLMSModules()
                } else {
                    (appCompactActivity as ComponentActivity).onBackPressed()
                }
            }
        })
    }

    /**
     * Merges the progress map into the module and card maps and estimates remaining time per card,
     * lesson and course. It then updates the header progress, refreshes the adapter and may start
     * the automatic launch. lmsData is changed in place: "key", "consumedAt", "remainingTime" and
     * "videoProgress" entries are added, and setLmsModuleCardDetailInCallback and
     * launchCardActivity later read or pass them on.
     */
    private fun doOnLmsDataAdded(lmsData: HashMap<String, Any>, progressMap: HashMap<String, Any>?) {

        // A missing isSequence entry counts as sequential. The flag goes to analytics and to the
        // adapter.
        val isSequence: Boolean = lmsData["isSequence"] as Boolean? ?: true
        LMSCourseAnalytics.getInstance().isSequence = isSequence

        if (lmsData.containsKey("modules") && lmsData["modules"] is HashMap<*, *>) {

            val modules = lmsData["modules"] as HashMap<String, Any>
            val moduleCount = modules.values.count { it is HashMap<*, *> }
            var counter = 0
            var cardsDownloaded = 0
            var previousScormFileId: String = ""

            for ((key, value) in modules) {
                if (value is HashMap<*, *>) {
                    val module = value as HashMap<String, Any>
                    val moduleId = key
                    // The map key is copied into the module so that indexOf can match it against
                    // the list entry from an earlier delivery.
                    module["key"] = moduleId

                    // isModuleConsumed returns the consumedAt timestamp, with 0 meaning not
                    // consumed. The percentage is recomputed on every pass, and its value after
                    // the last module is counter / moduleCount. For example, 3 consumed of 4 gives
                    // 0.75. moduleCount counts the module maps only, not the course's
                    // "remainingTime" that timeLeftForCourse adds to this map.
                    if (isModuleConsumed(progressMap, moduleId)!=0L) {
                        module["consumedAt"] = isModuleConsumed(progressMap, moduleId)
                        counter++
                    }
                    if (moduleCount != 0) {
                        mainProgressPercent = (counter.toDouble() / moduleCount.toDouble()).toFloat()
                        Log.d("moduleProgress", "" + mainProgressPercent)
                    }

                    if (module.containsKey("cards") && module["cards"] is HashMap<*, *>) {

                        val cards = module["cards"] as HashMap<String, Any>

                        for ((key1, value1) in cards) {
                            val card = value1 as? HashMap<String, Any>
                            if (card != null) {
                                val cardId = key1
                                val cardType = card.getString("type", "")
                                // Card consumption is rebuilt from the current progress map on
                                // every pass, so a card that is no longer marked consumed there
                                // loses its consumedAt.
                                if (card.containsKey("consumedAt"))
                                    card.remove("consumedAt")
                                if (getCardProgress(progressMap, moduleId, cardId)!=0L) {
                                    card["consumedAt"] = getCardProgress(progressMap, moduleId, cardId)
                                }
                                // SCORM packages are fetched as the data arrives.
                                // previousScormFileId and cardsDownloaded are declared outside the
                                // module loop, so they carry across modules. cardsDownloaded grows
                                // by one whenever a SCORM card id differs from the last one seen.
                                if (cardType == "scorm-lms") {
                                    val payload = card.getHashMap("payload") as HashMap<String, Any>
                                    downloadScorm(payload, cardId)
                                    if (previousScormFileId != cardId) {
                                        previousScormFileId = cardId
                                        cardsDownloaded += 1
                                    }
                                }
                                if (cardType == "video-only" || cardType == "video-text") {
                                    val videoProgress = getVideoProgress(progressMap, moduleId, cardId)

                                    if (videoProgress.isNotEmpty()) {
                                        card["videoProgress"] = videoProgress
                                    }
                                }
                                //Check if it is not consumed fetch the ETA for Card:
                                if (!isCompletedCourseView && (card.getLong("consumedAt", 0) == 0L)) {
                                    // An unconsumed card in an active course gets its estimated
                                    // seconds. Consumed cards and completed courses get 0, so they
                                    // add nothing to the lesson and course totals. The estimate
                                    // can also set disableETA as a side effect.
                                    card.put("remainingTime", estimateTimeRemainingForCard(cardType, card))
                                    Log.d("RemainingTime", "" + cardId + "CARD " + estimateTimeRemainingForCard(cardType, card).toString())

                                } else {
                                    card.put("remainingTime", 0)
                                    Log.d("RemainingTime", "" + cardId + "CARD UNCONSUMED" + estimateTimeRemainingForCard(cardType, card).toString())
                                }

                            }
                        }

                        //Find the remaining time for lesson:
                        timeLeftForLesson(module)

                    }

                    // Once a SCORM card has been seen, this runs at the end of that module and of
                    // each later one, for the last SCORM card id seen. With more than one distinct
                    // id, the extra false argument is passed.
                    if (cardsDownloaded == 1) {
                        ScormCardView.SCORMHelper.removeScormProgressAndUpdateInNewPath(context, mLMSJourneyId, mShareId, mLMSCourseId, previousScormFileId)
                    } else if (cardsDownloaded > 1) {
                        ScormCardView.SCORMHelper.removeScormProgressAndUpdateInNewPath(context, mLMSJourneyId, mShareId, mLMSCourseId, previousScormFileId, false)
                    }
                    // Upsert by module key: a module from an earlier delivery is replaced at its
                    // position, and a new one is appended.
                    val index = indexOf(module)
                    if (index == -1) {
                        Log.d("lmsCourseModule", "add $module")

                        mLmsCourseModuleList?.add(module)
                    } else {
                        Log.d("lmsCourseModule", "update $module")
                        mLmsCourseModuleList?.set(index, module)
                    }

                }
            }

            //Find the remaining time for Course:
            timeLeftForCourse(modules)
            // timeLeftForCourse stores the sum under "remainingTime" in the modules map itself. It
            // is read back here for analytics and for the time-left row.
            LMSCourseAnalytics.getInstance().courseETA = modules.getInt("remainingTime", 0)

            if (isCompletedCourseView) {
                mPbModulesProgressBar?.progress = 100f
                mtvProgressPercentage?.text = "100%"
                mLLTimeLeft?.visibility = View.GONE
            } else {
                mtvProgressPercentage?.text = (mainProgressPercent * 100).toInt().toString() + "%"
                (mainProgressPercent * 100).toInt().let {
                    mPbModulesProgressBar?.progress = mainProgressPercent
                    // Reaching 100% in an active view marks the course completed and raises the
                    // consumed analytics. Because isCompletedCourseView then skips this branch,
                    // this happens once per view.
                    if (it == 100) {
                        isCompletedCourseView = true
                        isFromCourseCompletion = true
                        mLMSCourseId?.let {
                            LMSAnalyticsHelper.raiseCourseConsumedAnalytics(context, mLMSJourneyId, mLMSCourseId!!, mShareId, SESSION_ID)
                            LMSModulesDataHolder.getAnalyticsCallback()?.raiseCallbackAnalytics(true)
                        }
                    }
                }
                // The time-left row appears only when ETAs are enabled and the course total is not
                // zero; a zero total hides it.
                if (!disableETA) {
                    mLLTimeLeft?.visibility = View.VISIBLE
                    if (modules.getInt("remainingTime", 0) != 0) {
                        mTvTimeLeft?.text = TimeUtils.secToTime(modules.getInt("remainingTime", 0), true)
                    } else {
                        mLLTimeLeft?.visibility = View.GONE
                    }
                } else {
                    mLLTimeLeft?.visibility = View.GONE

                }
            }
        }

        // The button label and certificate notes depend on the consumedAt entries just merged.
        // Sorting must come before the adapter update so that the rows and the launch indexes use
        // one order.
        setStartLessonButton()
        sortLmsCourseList()
        mLMSCourseModuleAdapter?.setLMSCourseModuleList(mLmsCourseModuleList, isCompletedCourseView, disableETA, isSequence)

        if (isCompletedCourseView) {
            KnowNuggetsSDK.isLMSForNonLogin = false
        }

        // The automatic launch happens at most once per view. It fires either when the screen was
        // opened directly, unless skipDirectLaunch is set, or when the previous course asked for
        // the next one to start. Each new data delivery cancels and reschedules the timer, so the
        // launch waits until 5 seconds pass with no new delivery.
        val shouldLaunchNext = (isFromDirectLaunch && !isLaunched && !BaseNuggetActivity.skipDirectLaunch) || (!isLaunched && BaseNuggetActivity.shouldLaunchNextCourse)
        if (shouldLaunchNext) {
            debounceTimer?.cancel()
            debounceTimer = Timer()
            // TimerTask runs on a background thread, so the launch is posted to the main looper.
            // The overlay is hidden 300 ms after the launch has been posted.
            debounceTimer?.schedule(object : TimerTask() {
                override fun run() {
                    Log.d("launchLesson", "start lesson clicked")
                    debounceTimer?.cancel()
                    isLaunched = true
                    BaseNuggetActivity.shouldLaunchNextCourse = false
                    val backgroundHandler = Handler(Looper.getMainLooper())
                    backgroundHandler.post { onStartLessonsClicked() }
                    backgroundHandler.postDelayed({
                        (context as Activity).runOnUiThread {
                            mTransitionLayout?.visibility = View.GONE
                        }
                    }, 300)
                }
            }, 5000)
        } else mTransitionLayout?.visibility = View.GONE

        // Certificate data follows the language resolved for this view; setCertificateData skips
        // journeys itself.
        setCertificateData()
    }

    // Lessons end up ordered by ascending sequence number
    private fun sortLmsCourseList() {
        // Sorting by descending "seq" and then reversing gives ascending order: seq 3, 1, 2
        // becomes 3, 2, 1 and then 1, 2, 3. A missing seq counts as 0.
        if (mLmsCourseModuleList != null && mLmsCourseModuleList!!.size > 1) {
            mLmsCourseModuleList!!.sortByDescending { it.getLong("seq", 0) }
        }
        mLmsCourseModuleList?.reverse()
    }

    /**
     * Creates the knowScorm folder under the app's files directory. It starts a download of the
     * package zip when the launch file is not yet present and the device is online. Nothing is
     * downloaded without a launchFile value.
     */
    private fun downloadScorm(payload: HashMap<String, Any>?, cardId: String?) {
        if (payload != null) {
            val filePath = payload.getString("filePath", "")
            val launchFile = payload.getString("launchFile", "")
            payload.getString("url", "")

            val parentPathFile = File(context.filesDir.toString() + "/knowScorm")
            if (!parentPathFile.parentFile.exists()) {
                parentPathFile.parentFile.mkdirs()
            }

            if (!parentPathFile.exists()) {
                parentPathFile.mkdirs()
            }
            try {
                Log.d("scormFilePath", "" + filePath)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (!launchFile.isNullOrEmpty()) {
                var uri: URI? = null
                try {
                    uri = URI(filePath)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // If filePath does not parse as a URI with a path, nothing is downloaded.
                val path: String = uri?.path ?: return
                // idStr is first set to the last segment of the URI path, and the target folder
                // name joins the card id with it.
                var idStr = path.split("/").toTypedArray()[path.split("/").toTypedArray().size - 1]
                if (idStr.contains(".")) {
                    idStr = idStr.split("\\.").toTypedArray()[0]
                }
                Log.d("idStr", "" + idStr)

                // Whether the launch file exists in the card's folder decides if the package is
                // already available. The zip is saved as scorm.zip in that same folder.
                val finalPathFile = File(context.filesDir.toString() + "/knowScorm/" + cardId + idStr + "/" + launchFile)
                Log.d("idStr", "" + finalPathFile.path)

                if (filePath != null && !finalPathFile.exists() && filePath.isNotEmpty() && NetworkUtils.isConnected(context)) {
                    ScormHelper.downloadFile(filePath, context.filesDir.toString() + "/knowScorm/" + cardId + idStr + "/scorm.zip", context)
                }
            }
        }
    }

    //Method to get the video progress of a card
    private fun getVideoProgress(progressMap: HashMap<String, Any>?, moduleId: String?, cardId: String?): HashMap<String, Any> {
        // Follows progressMap[moduleId]["cardProgress"][cardId]["videoProgress"] and returns an
        // empty map when any level is missing or is not a map. doOnLmsDataAdded attaches the
        // result only when it is non-empty.
        var cardMap = hashMapOf<String, Any>()
        progressMap?.let {
            val moduleMap = it[moduleId] as? HashMap<String, Any>
            if (moduleMap != null) {
                val cardsMap = moduleMap["cardProgress"] as? HashMap<String, Any>
                if (cardsMap != null) {
                    val tempCardMap = cardsMap[cardId] as? HashMap<String, Any>
                    if (tempCardMap != null) {
                        cardMap = tempCardMap["videoProgress"] as? HashMap<String, Any> ?: hashMapOf()
                    }
                }
            }
        }

        return cardMap
    }

    /**
     * Follows the same path as getVideoProgress but reads the card's consumedAt. 0 means not
     * consumed, and a stored value that is not a Long also gives 0.
     */
    private fun getCardProgress(progressMap: HashMap<String, Any>?, moduleId: String?, cardId: String?): Long {
        progressMap?.let {
            val moduleMap = it[moduleId] as? HashMap<String, Any>
            if (moduleMap != null) {
                val cardsMap = moduleMap["cardProgress"] as? HashMap<String, Any>
                if (cardsMap != null) {
                    val cardDetails = cardsMap[cardId] as? HashMap<String, Any>
                    if (cardDetails != null) {
                        return (cardDetails["consumedAt"] as? Long) ?: 0L
                    }
                }
            }
        }

        return 0L
    }

    /**
     * Reads progressMap[moduleId]["consumedAt"]. 0 stands for not consumed, and a non-Long value
     * also gives 0.
     */
    private fun isModuleConsumed(progressMap: HashMap<String, Any>?, moduleId: String?): Long {
        progressMap?.let {
            val moduleMap = it[moduleId] as? HashMap<String, Any>
            if (moduleMap != null) {
                return moduleMap["consumedAt"] as? Long ?: 0
            }
        }

        return 0L
    }

    /**
     * Returns the list position of the entry whose "key" string equals the given map's key, or -1.
     * A map without a string key matches nothing.
     */
    private fun indexOf(lmsData: HashMap<String, Any>): Int {
        mLmsCourseModuleList?.let {
            var i = 0
            for (savedData in it) {
                if (lmsData.containsKey("key") && (lmsData["key"] as? String) != null) {
                    if (savedData.containsKey("key") && (savedData["key"] as? String) != null) {
                        if (lmsData["key"] as String == savedData["key"] as String) {
                            return i
                        }
                    }
                }
                i++
            }
        }
        return -1
    }

    /**
     * Hides the certificate note when certificates are off or the course belongs to a journey. In
     * a completed course, the note appears only once CertificateHelper returns data, and tapping
     * it opens CertificateViewActivity. In an active course the container is shown without
     * changing its icon or text.
     */
    private fun showCertificateNotes() {

        if (!checkIfCertificateEnabled()) {
            cl_cert_notes_container?.visibility = View.GONE
            return
        }

        val isJourney = !mLMSJourneyId.isNullOrEmpty()
        if (isJourney) {
            cl_cert_notes_container?.visibility = View.GONE
            return
        }

        var uid = ""
        if (isCompletedCourseView) {
            // The certificate lookup id joins the course id and the share id with "||".
            uid = "${mLMSCourseId}||${mShareId}"

            CertificateHelper.getCertificateData(context, uid, object : CertificateHelper.CertificateHelperListener {
                override fun onCertificateDataFetched(certificateData: CertificateData?) {
                    if (certificateData != null) {
                        cl_cert_notes_container?.visibility = View.VISIBLE
                        iv_cert_notes?.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.kn_certificate_icon_primary))
                        tv_cert_notes?.setText(R.string.certificate_completed_notes)
                        iv_cert_arrow?.visibility = View.VISIBLE
                        cl_cert_notes_container?.setOnClickListener {
                            val intent = Intent(context, CertificateViewActivity::class.java)
                            intent.putExtra("certificateData", certificateData)
                            context.startActivity(intent)
                        }
                    } else {
                        cl_cert_notes_container?.visibility = View.GONE
                    }
                }
            })
            return
        }

        cl_cert_notes_container?.visibility = View.VISIBLE
    }

    /**
     * The global preference gives the default, and a shouldGenerate value inside the course's
     * certificateOverrides replaces it. A value of the wrong type throws inside the try, and the
     * preference value stands.
     */
    private fun checkIfCertificateEnabled(): Boolean {

        var isCertificateOn = SharePrefUtils.getBoolean(context, "Knownuggets", "kn_certificate_generate", false)
        // check if the certificateOverrides is present.
        try {
            if (mLmsDetailData?.containsKey("certificateOverrides") == true) {
                val certificateOverrides = (mLmsDetailData!!["certificateOverrides"]) as HashMap<*, *>
                val certCourseShouldGenerate = certificateOverrides["shouldGenerate"]
                if (certCourseShouldGenerate != null) {
                    isCertificateOn = certCourseShouldGenerate as Boolean
                }
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }
        return isCertificateOn
    }

    /**
     * The button is visible while the course is active and below 100%. The label starts as "begin"
     * and switches to "resume" as soon as a module is consumed, or a card of an unconsumed module
     * is. The card search stops at the first consumed card it finds. showCertificateNotes runs at
     * the end because it uses the same completion state.
     */
    private fun setStartLessonButton() {
        if (!isCompletedCourseView && (mainProgressPercent * 100).toInt() != 100) {
            mTvStartLessons?.visibility = View.VISIBLE
        } else {
            mTvStartLessons?.visibility = View.GONE
        }
        mTvStartLessons?.text = context.getString(R.string.lms_begin_course)
        mLmsCourseModuleList?.let {
            for (data in it) {
                if (data.containsKey("consumedAt")) {
                    mTvStartLessons?.text = context.getString(R.string.lms_resume_course)
                } else {
                    if (data.containsKey("cards") && data["cards"] is HashMap<*, *>) {
                        val mapCards = data["cards"] as HashMap<String, Any>
                        for ((_, cardValue) in mapCards) {
                            val card = cardValue as? HashMap<String, Any>
                            if (card != null) {
                                if (card.containsKey("consumedAt")) {
                                    mTvStartLessons?.text = context.getString(R.string.lms_resume_course)
                                    return@let
                                }
                            }
                        }
                    }

                }
            }
        }
        showCertificateNotes()
    }

    /**
     * Launches the first module that comes right after a consumed one, scanning in display order.
     * If A and B are consumed and C is not, C is launched. When nothing is consumed, or no such
     * gap exists (including when every module is consumed), the first module is launched.
     */
    private fun onStartLessonsClicked() {
        var shouldLaunch = false

        mLmsCourseModuleList?.let {
            for ((index, data) in it.withIndex()) {
                // shouldLaunch stops any further launch once one module has been started.
                if (index > 0 && it[index - 1].containsKey("consumedAt") && !data.containsKey("consumedAt") && !shouldLaunch) {
                    launchCardActivity(data)
                    shouldLaunch = true
                }
            }
        }

        // If no lesson follows a consumed one, launch the first lesson
        mLmsCourseModuleList?.let {
            if (!shouldLaunch) {
                if (it.size > 0) {
                    launchCardActivity(it[0])
                }
            }
        }
    }

    /**
     * Installs the toolbar as the support action bar, with an up arrow that finishes the activity,
     * and keeps the soft keyboard hidden. Any exception here is caught and ignored, such as a host
     * that is not an AppCompatActivity.
     */
    private fun setToolbar() {
        try {
            mToolbar?.title = ""
            appCompactActivity.setSupportActionBar(mToolbar)
            if (appCompactActivity.supportActionBar != null) {
                appCompactActivity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
                appCompactActivity.supportActionBar!!.setHomeButtonEnabled(true)
                mToolbar?.setNavigationOnClickListener { appCompactActivity.finish() }
            }
            val window: Window? = appCompactActivity.window
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        } catch (e: Exception) {

        }
    }

    private val appCompactActivity: AppCompatActivity
        get() = context as AppCompatActivity

    /**
     * Writes the current course state back into LMSCourseDataHolder, the same holder that init
     * reads from, then opens language selection with request code 101.
     */
    private fun doOnLanguageChangeClicked() {
        LMSCourseDataHolder.setLMSCourseData(mLmsDetailData)
        LMSCourseDataHolder.setCourseId(mLMSCourseId)
        LMSCourseDataHolder.setJourneyId(mLMSJourneyId)
        LMSCourseDataHolder.setSessionId(SESSION_ID)
        LMSCourseDataHolder.setShareId(mShareId)
        LMSCourseDataHolder.setIsCompletedCourse(isCompletedCourseView)
        LMSCourseDataHolder.setTotalCount(mTotalCount)

        val intent = Intent(context, LanguageSelectionActivity::class.java)
        intent.putExtra("lmsID", mLMSDetailId)
        (context as Activity).startActivityForResult(intent, 101)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.languageLayout -> {
                doOnLanguageChangeClicked()
            }
            R.id.tvStartLessons -> {
                onStartLessonsClicked()
            }
        }
    }

    /**
     * Gives access to the pending auto-launch timer; cancelling it drops the scheduled launch.
     */
    fun getDebounceTimer(): Timer? {
        return debounceTimer
    }

    fun setDebounceTimer(debounceTimer: Timer?) {
        this.debounceTimer = debounceTimer
    }

    /**
     * Returns an estimated number of seconds for one card, chosen by payload content in this
     * order: audio, video or youtube (unless hotspotImages exist); videoOverlay; images or
     * hotspotImages; questions; scorm-lms type; survey type; anything else. A card without a
     * payload map counts as 10 seconds.
     */
    private fun estimateTimeRemainingForCard(cardType: String?, card: HashMap<String, Any>?): Int {

        val cardPayload = card?.get("payload")

        var mediaDuration = 0
        val payloadMap = cardPayload as? HashMap<String, Any> ?: return 10
        // The first of audio, video or youtube present is used, and its value must be a list of
        // maps. mediaDuration is reassigned in the loop, so the result is the last entry's
        // duration. A Long duration is read first, and a Double one is truncated, so 42.7 gives
        // 42.
        if ((payloadMap.containsKey("audio") || payloadMap.containsKey("video") || payloadMap.containsKey("youtube")) && !payloadMap.containsKey("hotspotImages")) {
            val mediaList = when {
                payloadMap.containsKey("audio") -> {
                    (payloadMap["audio"] as? ArrayList<HashMap<String, Any>>)!!
                }
                payloadMap.containsKey("video") -> {
                    (payloadMap["video"] as? ArrayList<HashMap<String, Any>>)!!
                }
                payloadMap.containsKey("youtube") -> {
                    (payloadMap["youtube"] as? ArrayList<HashMap<String, Any>>)!!
                }
                else -> {
                    arrayListOf()
                }
            }
            mediaList?.forEach { mediaData ->
                val duration = mediaData.getLong("duration", 0).toInt()
                mediaDuration = if (duration != 0) duration else {
                    val doubleDuration = mediaData.getDouble("duration", 0.0).toInt()
                    if (duration != 0) duration else doubleDuration
                }
            }
            // A zero duration turns off ETA display for the whole view, not only for this card.
            if (mediaDuration == 0) {
                disableETA = true
            }
            return mediaDuration
        } else if (payloadMap.containsKey("videoOverlay")) {
            // Each overlay entry is estimated recursively with an empty type, so an image overlay
            // adds 10 seconds: a 60-second video with two image overlays gives 80.
            val videoOverlays = payloadMap["videoOverlay"] as? ArrayList<HashMap<String, Any>>
            var totalImageOverlay = 0
            videoOverlays?.forEach { videoOverlayData ->
                // only the last overlay's duration and content are counted
                totalImageOverlay = 0
                val duration = videoOverlayData.getLong("duration", 0).toInt()
                val videoDuration = if (duration != 0) duration else {
                    val doubleDuration = videoOverlayData.getDouble("duration", 0.0).toInt()
                    if (duration != 0) duration else doubleDuration
                }

                val overlaysMap = videoOverlayData.getHashMap("overlayContent")
                overlaysMap?.forEach { entry ->
                    val overlayData = entry.value as HashMap<String, Any>
                    totalImageOverlay += estimateTimeRemainingForCard("", overlayData)
                }

                mediaDuration = videoDuration
                if (mediaDuration == 0) {
                    disableETA = true
                }
            }

            return mediaDuration.plus(totalImageOverlay)
        } else if ((payloadMap.containsKey("images")) || (payloadMap.containsKey("hotspotImages"))) {
            return 10
        } else if (payloadMap.containsKey("questions")) {
            val questions = payloadMap["questions"] as? ArrayList<HashMap<String, Any>>
            // Quiz time is 10 seconds per question. When the card's isTimer is set, each question
            // uses its timeInSec instead, with 10 as the fallback. Three untimed questions give
            // 30; timed questions of 20 and 15 plus one without timeInSec give 45.
            var timeToTakeQuiz = 0
            questions?.forEach { question
                ->
                timeToTakeQuiz += if (card.getBoolean("isTimer", false)) {
                    if (question != null) {
                        question.getLong("timeInSec", 10).toInt()
                    } else {
                        10
                    }
                } else {
                    10;
                }
            }
            return timeToTakeQuiz
        } else if (cardType.equals("scorm-lms")) {
            // A SCORM card uses the payload's own duration, read the same way as media durations,
            // and a zero value also turns off ETAs.
            val duration = payloadMap.getLong("duration", 0).toInt()
            mediaDuration = if (duration != 0) duration else {
                val doubleDuration = payloadMap.getDouble("duration", 0.0).toInt()
                if (duration != 0) duration else doubleDuration
            }
            if (mediaDuration == 0) {
                disableETA = true
            }
            return mediaDuration
        } else if (cardType == "survey") {
            // Survey time is 10 seconds per question, summed across sections: sections with 2 and
            // 3 questions give 50. Each section value must be a map.
            var totalQuestions = 0
            (payloadMap["sections"] as? HashMap<String, Any>)?.forEach {
                val sectionMap = it.value as HashMap<String, Any>
                val questionList = sectionMap["questions"] as? ArrayList<Any>
                if (questionList != null) {
                    totalQuestions = totalQuestions.plus(questionList.count())
                }
            }

            return totalQuestions * 10
        } else {
            return 10
        }

    }

    /**
     * Stores the sum of the cards' remainingTime in the lesson map under "remainingTime", or 0
     * when the lesson has no cards. A cards value that is not a map throws at the cast.
     */
    private fun timeLeftForLesson(lessonMap: HashMap<String, Any>) {
        var timeLeftInSec = 0
        lessonMap["cards"]?.let {

            it as HashMap<*, *>

            for ((_, value1) in it) {
                val card = value1 as? HashMap<String, Any>
                if (card != null) {
                    if (card.getInt("remainingTime", 0) != 0) {
                        timeLeftInSec += card.getInt("remainingTime", 0)
                    }
                }
            }

            Log.d("remainingTime", "LESSON " + timeLeftInSec.toString())
        }

        lessonMap["remainingTime"] = timeLeftInSec
    }

    /**
     * Sums the lessons' remainingTime into the same modules map under "remainingTime": lessons of
     * 120 and 45 seconds give 165. Entries that are not maps, such as a total stored earlier, are
     * skipped.
     */
    private fun timeLeftForCourse(lessonsMap: HashMap<String, Any>) {
        var timeLeftInSec = 0

        for ((_, value1) in lessonsMap) {
            val module = value1 as? HashMap<String, Any>
            if (module != null) {
                if (module.getInt("remainingTime", 0) != 0) {
                    timeLeftInSec += module.getInt("remainingTime", 0)
                }
            }
        }

        Log.d("remainingTime", "COURSE " + timeLeftInSec.toString())

        lessonsMap["remainingTime"] = timeLeftInSec

    }

    /**
     * Passes everything the lesson screen needs through LMSModulesDataHolder, since the intent
     * carries only its flags and request code 102. The module map itself is modified, because
     * disableETA is stored in it. The analytics callback set here routes raiseCallbackAnalytics
     * calls to this view's raiseInternalCallback.
     */
    private fun launchCardActivity(cardData: HashMap<String, Any>?) {
        Log.d("modulesMap", "" + cardData)
        cardData?.put("disableETA", disableETA);
        val intent = Intent(context, LMSCardBaseActivity::class.java)
        LMSModulesDataHolder.setLMSModulesData(cardData)
        LMSModulesDataHolder.setCourseId(mLMSCourseId)
        LMSModulesDataHolder.setJourneyId(mLMSJourneyId)
        LMSModulesDataHolder.setLmsCoursesData(mLmsDetailData)
        LMSModulesDataHolder.setSessionId(SESSION_ID)
        LMSModulesDataHolder.setShareId(mShareId)
        LMSModulesDataHolder.setIsConsumedView(isCompletedCourseView)
        LMSModulesDataHolder.setTotalCount(mTotalCount)
        LMSModulesDataHolder.setCourseTotalCount(mCourseTotalCountMap)
        LMSModulesDataHolder.setIsLastModule(isLastModuleInList(cardData))
        LMSModulesDataHolder.setJourneyNextCourseID(getNextAvailableCourseForJourney())
        LMSModulesDataHolder.setAnalyticsCallback(object : AnalyticsCallback {
            override fun raiseCallbackAnalytics(raiseCallbackToHost: Boolean) {
                raiseInternalCallback(raiseCallbackToHost)
            }
        });

        // The module index is found by map equality and is the position in the sorted display
        // list, or -1 when the map is not in it.
        mLmsCourseModuleList?.let {
            LMSModulesDataHolder.setModuleIndex(it.indexOf(cardData))
        }
        if (cardData?.get("key") != null) {
            if (cardData["key"] is String) {
                LMSModulesDataHolder.setModuleId(cardData["key"] as String)
            }

        }
        // CLEAR_TOP together with SINGLE_TOP reuses a running lesson activity instead of stacking
        // a new one on top of it.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        (context as Activity).startActivityForResult(intent, 102)
    }

    /**
     * True when the module sits in the final position of the display list.
     */
    private fun isLastModuleInList(cardData: HashMap<String, Any>?): Boolean {
        val currentModuleIndex: Int? = mLmsCourseModuleList?.indexOf(cardData)
        if (currentModuleIndex != -1 && currentModuleIndex == mLmsCourseModuleList!!.size - 1) {
            return true
        }
        return false
    }

    /**
     * Picks the next course of the journey: the first entry marked not completed that is not the
     * current course and is not locked. If only locked candidates are found, it returns
     * "lockedCourse"; with no candidate at all, it returns null. Entries without a courseCompleted
     * flag or a key are ignored.
     */
    private fun getNextAvailableCourseForJourney(): String? {
        var nextAvailableCourseId: String? = null

        mLmsJourneyList?.let {
            for (data in it) {
                if (data.containsKey("courseCompleted")) {
                    if (!data.getBoolean("courseCompleted", false)) {
                        if (data.containsKey("key")) {
                            if (data.getString("key") != mLMSCourseId) {
                                if (isCourseLocked(data)) {
                                    nextAvailableCourseId = "lockedCourse"
                                    continue
                                }
                                return data.getString("key")
                            }
                        }
                    }
                }
            }
        }


        return nextAvailableCourseId
    }

    /**
     * A course with an unlockTime stays locked until a moment built from the share date: the start
     * of that day, plus unlockValue days, then set to the unlockTime hour and minute in the
     * device's time zone. With unlockValue 2 and "09:30", a course shared at any time on a given
     * day unlocks at 09:30 two days later. An empty unlockTime means unlocked, and a value that
     * does not split into two parts leaves hour and minute at 0.
     */
    private fun isCourseLocked(couresMap: HashMap<String, Any>): Boolean {

        val unLockDuration: Long = couresMap["unlockValue"] as? Long ?: 0
        val unLockTime: String = couresMap["unlockTime"] as? String ?: ""
        if(unLockTime.isEmpty()){
            return false
        }
        val startTime = Calendar.getInstance()
        val currentTime = Calendar.getInstance().timeInMillis


        val startingTimestamp = mSharedAt?.let { startOfDay(it) }

        var unLockingHr = 0
        var unLockingMins = 0
        if (unLockTime != "" && unLockTime.split(":").size == 2) {
            unLockingHr = (unLockTime.split(":")[0]).toInt()
            unLockingMins = (unLockTime.split(":")[1]).toInt()
            Log.d("unLockHr", "hr${unLockingHr} min$unLockingMins")
        }
        startingTimestamp?.let {
            startTime.timeInMillis = it+unLockDuration * (24 * 60 * 60000)
        }
        //Adding hours and minutes to the end time
        startTime[Calendar.HOUR_OF_DAY] = unLockingHr
        startTime[Calendar.MINUTE] = unLockingMins

        TimeUtils.getFormattedDate(startTime.timeInMillis, "dd-MMM, HH:mm")
        // The unlock moment itself still counts as locked.
        return currentTime <= startTime.timeInMillis

    }

    /**
     * Returns local midnight of the day that contains the timestamp, using the default time zone.
     */
    fun startOfDay(timeStamp:Long): Long {
        Log.d("startOfDay", "" + timeStamp)
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeStamp
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        Log.d("startOfDay", "" + calendar.timeInMillis)
        return calendar.timeInMillis
    }

    /**
     * Registration follows window attachment, so the completion subscriber below is active only
     * while the view is attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBus.getDefault().register(this);
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Log.d("touchLmsCallback", "detached $this")
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    interface LMSModuleClickListener {
        fun onModuleClicked(courseModuleData: HashMap<String, Any>?)
    }

    interface LMSModuleFbCallback {
        fun onLMSModuleDataFailed()
        fun onLMSModuleDataReceived(lmsData: HashMap<String, Any>, progressMap: HashMap<String, Any>?)
        fun onLMSModuleEmpty()
    }

    /**
     * Percentage of consumed cards, taken from the shared analytics totals: 5 of 8 gives 62.5.
     */
    fun calculateCardsConsumptionPercentage(): Float {
        return (LMSCourseAnalytics.getInstance().totalCardsConsumed.toFloat() / LMSCourseAnalytics.getInstance().totalCards.toFloat()) * 100
    }

    /**
     * Runs on the main thread after a lesson finishes. With a valid index, the next module in
     * display order is launched. At the end of the list with isLastIndex set, the activity
     * finishes with RESULT_OK and sets shouldLaunchNextCourse, which init and doOnLmsDataAdded
     * check. At the end without isLastIndex, nothing happens. An index of -1 just finishes with
     * RESULT_OK.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCourseCompletion(lmsCourseCompletionEvent: CourseCompletionEvent) {
        val index = lmsCourseCompletionEvent.index
        val isLastIndex = lmsCourseCompletionEvent.isLastIndex
        if (index != -1) {
            mLmsCourseModuleList?.let {
                // With 5 modules, index 2 launches the fourth row, while index 4 falls through to
                // the isLastIndex check.
                if (it.size > index + 1) {
                    launchCardActivity(it[index + 1])
                    return
                }
            }
            if (isLastIndex) {
                Log.d("INDEXXX", "1. ${lmsCourseCompletionEvent.index}")
                BaseNuggetActivity.shouldLaunchNextCourse = true
                EventBus.getDefault().post(LMSLaunchNextCourseEvent())
                appCompactActivity.setResult(Activity.RESULT_OK)
                appCompactActivity.finish()
            }

        } else {
            Log.d("INDEXXX", "2. ${lmsCourseCompletionEvent.index}")
            appCompactActivity.setResult(Activity.RESULT_OK)
            appCompactActivity.finish()
        }

    }

    /**
     * When set, a completed course reports its counted consumption instead of full completion in
     * setLmsModuleCardDetailInCallback.
     */
    fun getFromLanguageReset(): Boolean {
        return fromLanguageReset
    }

    fun setFromLanguageReset(fromLanguageReset: Boolean) {
        this.fromLanguageReset = fromLanguageReset
    }

    /**
     * Seeds the shared analytics object with the session start, the identifiers and the view the
     * course was opened from. The completed flag read here is its value at init, before any change
     * at runtime. A failure is printed and leaves the remaining fields unset.
     */
    private fun setCallbackData() {
        try {
            LMSCourseAnalytics.getInstance().sessionStartTime = Calendar.getInstance().timeInMillis
            LMSCourseAnalytics.getInstance().courseId = mLMSCourseId
            LMSCourseAnalytics.getInstance().internalShareID = mShareId
            LMSCourseAnalytics.getInstance().journeyId = mLMSJourneyId
            LMSCourseAnalytics.getInstance().sharedAt = mLmsDetailData?.getLong("feedCreatedAt", -1)
            if (DataUtils.getUser(context)?.identifier is String) {
                LMSCourseAnalytics.getInstance().userId = DataUtils.getUser(context).identifier as String
            }
            if (isCompletedCourseView) {
                LMSCourseAnalytics.getInstance().launchedFrom = "completed course view"
            } else {
                LMSCourseAnalytics.getInstance().launchedFrom = "my course view"
            }
            LMSCourseAnalytics.getInstance().sessionId = SESSION_ID
            LMSCourseAnalytics.getInstance().knUserId = Helper.getUserUid(context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds certificate data for standalone courses from the selected language's entry and stores
     * it in LMSCourseDataHolder. A missing entry throws and is caught, so nothing is stored. A
     * missing field becomes the text "null" through toString.
     */
    private fun setCertificateData() {
        if (!mLMSJourneyId.isNullOrEmpty()) {
            return
        }
        try {
            val lmsCertificateData = CertificateData()
            lmsCertificateData.cID = mLMSCourseId
            lmsCertificateData.sID = mShareId
            val languageMaps = mLmsDetailData?.get("languages") as HashMap<*, *>
            val languageInfo = languageMaps[mLMSLangId] as HashMap<String, Any>?
            lmsCertificateData.thumbnail = languageInfo!!["thumbnail"].toString()
            lmsCertificateData.miniThumbnail = languageInfo["miniThumbnail"].toString()
            lmsCertificateData.title = languageInfo["title"].toString()
            lmsCertificateData.isJourney = false
            LMSCourseDataHolder.setCertificateData(lmsCertificateData)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Finishes the analytics: end time, the card list, and the counts rebuilt from the last module
     * data and progress. Only when raiseCallbackToHost is set does it post
     * LMSCourseViewFinishEvent, and onDestroy always asks for it.
     */
    private fun raiseInternalCallback(raiseCallbackToHost: Boolean) {
        LMSCourseAnalytics.getInstance().sessionEndTime = Calendar.getInstance().timeInMillis
        setCardsInfoInAnalytics()
        if (mLmsModuleDataMap != null) {
            setLmsModuleCardDetailInCallback(mLmsModuleDataMap, mLmsProgressMap)
        }

        if (raiseCallbackToHost) {
            mCallBackRaisedToHost = true
            EventBus.getDefault().post(LMSCourseViewFinishEvent())
        }
    }

    private fun setCardsInfoInAnalytics() {
        //set the cards of every lesson in the analytics object
        mLmsCourseModuleList?.forEach {
            setCardsDataInAnalytics(it)
        }


    }

    /**
     * Adds one CardInfo for each card of a lesson to the shared card list. The lesson position is
     * seq plus 1, so seq 0 is lesson 1 and a missing seq gives -1; the card position is the raw
     * seq. cardETA takes the lesson's remainingTime total. The lesson must have a cards map.
     */
    private fun setCardsDataInAnalytics(lessonMap: HashMap<String, Any>?) {
        val lessonPos = lessonMap?.getLong("seq", -2)?.toInt()?.plus(1) ?: -1
        (lessonMap!!.getHashMap("cards") as HashMap<String, Any>).forEach {
            val cardMap = it.value as HashMap<String, Any>;
            val cardInfo = CardInfo();
            val cardPos = cardMap.getLong("seq", -2).toInt()
            cardInfo.cardId = cardMap.getString("id", "")
            cardInfo.cardSerialNo = cardPos
            cardInfo.cardTitle = cardMap.getString("title", "")
            cardInfo.cardType = cardMap.getString("type", "")
            cardInfo.lessonId = lessonMap.getString("id", "")
            cardInfo.lessonSerialNo = lessonPos
            cardInfo.lessonName = lessonMap.getString("title", "")
            cardInfo.cardETA = lessonMap.getInt("remainingTime", 0)

            // An empty or missing list is replaced by a new one. Otherwise the card is added only
            // when contains finds no equal entry, so repeated calls do not duplicate cards that
            // compare equal.
            if (LMSCourseAnalytics.getInstance().cardsList.isNullOrEmpty()) {
                val cards = arrayListOf<CardInfo>(cardInfo)
                LMSCourseAnalytics.getInstance().cardsList = cards;
            } else {
                val cards = LMSCourseAnalytics.getInstance().cardsList as ArrayList
                if (!cards.contains(cardInfo)) {
                    cards.add(cardInfo)
                    LMSCourseAnalytics.getInstance().cardsList = cards
                }
            }
        }
    }

    /**
     * Recomputes consumption counts from the raw module data for the host callback, repeating the
     * consumedAt merge that doOnLmsDataAdded performs, and derives the course status.
     */
    private fun setLmsModuleCardDetailInCallback(lmsData: HashMap<String, Any>?, progressMap: HashMap<String, Any>?) {

        if (lmsData != null && lmsData.containsKey("modules") && lmsData["modules"] is HashMap<*, *>) {

            val modules = lmsData["modules"] as HashMap<String, Any>
            // The modules map also holds the course "remainingTime" stored by timeLeftForCourse,
            // so one entry is subtracted: 4 lessons plus that entry give 4.
            val lessonCount = modules.size - 1
            var counter = 0
            var cardconsumed = 0

            // -1 marks the total as unset, so the first module with cards replaces it and later
            // ones add to it: modules with 3 and 4 cards give 3, then 7.
            LMSCourseAnalytics.getInstance().totalCards = -1

            for ((key, value) in modules) {
                if (value is HashMap<*, *>) {
                    val module = value as HashMap<String, Any>
                    val moduleId = key
                    module["key"] = moduleId

                    if (isModuleConsumed(progressMap, moduleId) != 0L) {
                        module["consumedAt"] = isModuleConsumed(progressMap, moduleId)
                        counter++
                    }
                    if (lessonCount != 0) {
                        // This overwrites the view's mainProgressPercent with counter divided by
                        // lessonCount.
                        mainProgressPercent = (counter.toDouble() / lessonCount.toDouble()).toFloat()
                        Log.d("moduleProgress", "" + mainProgressPercent)
                    }

                    if (module.containsKey("cards") && module["cards"] is HashMap<*, *>) {

                        val cards = module["cards"] as HashMap<String, Any>
                        val totalCards = cards.size

                        var currentCardsInSession = 0

                        if (LMSCourseAnalytics.getInstance().totalCards > 0) {
                            currentCardsInSession = LMSCourseAnalytics.getInstance().totalCards + totalCards
                            LMSCourseAnalytics.getInstance().totalCards = currentCardsInSession
                        } else {
                            currentCardsInSession = totalCards
                            LMSCourseAnalytics.getInstance().totalCards = currentCardsInSession
                        }

                        for ((key1, value1) in cards) {
                            val card = value1 as? HashMap<String, Any>
                            if (card != null) {
                                val cardId = key1
                                if (card.containsKey("consumedAt"))
                                    card.remove("consumedAt")
                                if (getCardProgress(progressMap, moduleId, cardId)!=0L) {
                                    card["consumedAt"] = getCardProgress(progressMap, moduleId, cardId)
                                    cardconsumed++
                                }
                            }
                        }
                    }
                }
            }
            LMSCourseAnalytics.getInstance().totalLesson = lessonCount
            LMSCourseAnalytics.getInstance().languageSelected = mLMSLangId

            if (isCompletedCourseView && !fromLanguageReset) {
                //Course already completed: report all cards and lessons as consumed
                LMSCourseAnalytics.getInstance().totalCardsConsumed = LMSCourseAnalytics.getInstance().totalCards
                LMSCourseAnalytics.getInstance().totalLessonConsumed = lessonCount
                LMSCourseAnalytics.getInstance().totalLessonCompletionPercentage = 100f
            } else {
                //Otherwise report the counted progress
                LMSCourseAnalytics.getInstance().totalCardsConsumed = cardconsumed
                LMSCourseAnalytics.getInstance().totalLessonConsumed = counter
                LMSCourseAnalytics.getInstance().totalLessonCompletionPercentage = mainProgressPercent * 100
            }

            LMSCourseAnalytics.getInstance().totalCardsCompletionPercentage = calculateCardsConsumptionPercentage()

            //Derive the course status from the consumed cards
            if (LMSCourseAnalytics.getInstance().totalCards > 0) {
                // The status is completed when the consumed count equals the total, inProgress
                // when some cards are consumed, and notStarted otherwise. With a total of zero or
                // less, no status is assigned.
                if (LMSCourseAnalytics.getInstance().totalCards == LMSCourseAnalytics.getInstance().totalCardsConsumed) {
                    LMSCourseAnalytics.getInstance().courseStatus = "completed"
                } else if (LMSCourseAnalytics.getInstance().totalCardsConsumed > 0) {
                    LMSCourseAnalytics.getInstance().courseStatus = "inProgress"
                } else {
                    LMSCourseAnalytics.getInstance().courseStatus = "notStarted"
                }
            }
        }
    }

    /**
     * The host must call this when the screen is destroyed. It always posts the finish callback to
     * the host and detaches the certificate and progress listeners.
     */
    public fun onDestroy() {
        val raiseCallbackToHost = true
        raiseInternalCallback(raiseCallbackToHost)
        CertificateHelper.removeActiveListener()
        LMSCourseModuleFBHelper.removeLmsProgress(context)
    }

    interface AnalyticsCallback {
        fun raiseCallbackAnalytics(raiseCallbackToHost: Boolean)
    }

    /**
     * Single-instance holder that passes state to the lesson screen. Several getters clear their
     * value as they return it: modules data, course data, total count, course total count, the
     * last-module and completed flags, module id and index, next course id and session id, so each
     * of these can be read once per launch. The last-module and completed flags start as true but
     * read false after the first read. Course id, journey id and share id keep their values
     * through their getters, and have consume variants for the first two.
     */
    enum class LMSModulesDataHolder {
        INSTANCE;

        private var mLmsModulesData: HashMap<String, Any>? = null
        private var mLmsCoursesData: HashMap<String, Any>? = null
        private var mCourseID: String? = null
        private var mJourneyID: String? = null
        private var mTotalCount: Long = -1
        private var mShareID: String? = null
        private var mSessionId: String? = null
        private var mIsLastModule: Boolean = true
        private var mIsCompletedView: Boolean = true
        private var mModuleID: String? = null
        private var mModuleIndex: Int = -1
        private var mCourseTotalCount: HashMap<String, Long>? = null
        private var mJourneyNextCourseID: String? = null
        private var analyticsCallback: AnalyticsCallback? = null
        private var certificateOverrides: HashMap<String, Any>? = null
        private var certOnPass: Boolean = false

        companion object {

            fun setLMSModulesData(lmsData: HashMap<String, Any>?) {
                INSTANCE.mLmsModulesData = lmsData
            }

            fun getLMSModulesData(): HashMap<String, Any>? {
                val temp = INSTANCE.mLmsModulesData
                INSTANCE.mLmsModulesData = null
                return temp
            }

            fun setLmsCoursesData(lmsData: HashMap<String, Any>?) {
                INSTANCE.mLmsCoursesData = lmsData
            }

            fun getLmsCoursesData(): HashMap<String, Any>? {
                val temp = INSTANCE.mLmsCoursesData
                INSTANCE.mLmsCoursesData = null
                return temp
            }

            fun setCourseId(courseId: String?) {
                INSTANCE.mCourseID = courseId
            }

            fun getCourseId(): String? {
                return INSTANCE.mCourseID;
            }

            fun consumeCourseId(): String? {
                val temp = INSTANCE.mCourseID
                INSTANCE.mCourseID = null
                return temp
            }

            fun setJourneyId(journeyId: String?) {
                INSTANCE.mJourneyID = journeyId
            }

            fun getJourneyId(): String? {
                return INSTANCE.mJourneyID;
            }

            fun consumeJourneyId(): String? {
                val temp = INSTANCE.mJourneyID
                INSTANCE.mJourneyID = null
                return temp
            }

            fun setTotalCount(totalCount: Long) {
                INSTANCE.mTotalCount = totalCount
            }

            fun getTotalCount(): Long {
                val temp = INSTANCE.mTotalCount
                INSTANCE.mTotalCount = -1;
                return temp
            }

            fun setCourseTotalCount(courseTotalCount: HashMap<String, Long>?) {
                INSTANCE.mCourseTotalCount = courseTotalCount
            }

            fun getCourseTotalCount(): HashMap<String, Long>? {
                val temp = INSTANCE.mCourseTotalCount
                INSTANCE.mCourseTotalCount = null
                return temp
            }

            fun getShareId(): String? {
                return INSTANCE.mShareID;
            }

            fun setShareId(shareId: String?) {
                INSTANCE.mShareID = shareId
            }

            fun setIsLastModule(isLastModule: Boolean) {
                INSTANCE.mIsLastModule = isLastModule;
            }

            fun getIsLastModule(): Boolean {
                val temp = INSTANCE.mIsLastModule
                INSTANCE.mIsLastModule = false
                return temp
            }

            fun setIsConsumedView(isCompletedView: Boolean) {
                INSTANCE.mIsCompletedView = isCompletedView;
            }

            fun getIsConsumedView(): Boolean {
                val temp = INSTANCE.mIsCompletedView
                INSTANCE.mIsCompletedView = false
                return temp
            }

            fun setModuleId(moduleId: String?) {
                INSTANCE.mModuleID = moduleId
            }

            fun getModuleId(): String? {
                val temp = INSTANCE.mModuleID
                INSTANCE.mModuleID = null;
                return temp
            }

            fun setModuleIndex(moduleIndex: Int) {
                INSTANCE.mModuleIndex = moduleIndex
            }

            fun getModuleIndex(): Int {
                val temp = INSTANCE.mModuleIndex
                INSTANCE.mModuleIndex = -1;
                return temp
            }

            fun setJourneyNextCourseID(courseID: String?) {
                INSTANCE.mJourneyNextCourseID = courseID
            }

            fun getJourneyNextCourseID(): String? {
                val temp = INSTANCE.mJourneyNextCourseID
                INSTANCE.mJourneyNextCourseID = null;
                return temp
            }

            fun setSessionId(sessionId: String?) {
                INSTANCE.mSessionId = sessionId
            }

            fun getSessionId(): String? {
                val temp = INSTANCE.mSessionId
                INSTANCE.mSessionId = null;
                return temp
            }

            fun setAnalyticsCallback(mAnalyticsCallback: AnalyticsCallback) {
                INSTANCE.analyticsCallback = mAnalyticsCallback
            }

            fun getAnalyticsCallback(): AnalyticsCallback? {
                return INSTANCE.analyticsCallback
            }

            fun setCertificateOverrides(certificateOverrides: HashMap<String, Any>?) {
                INSTANCE.certificateOverrides = certificateOverrides
            }

            fun getCertificateOverrides(): HashMap<String, Any>? {
                return INSTANCE.certificateOverrides
            }

            fun setCertOnPass(certOnPass: Boolean) {
                INSTANCE.certOnPass = certOnPass
            }

            fun getCertOnPass(): Boolean {
                return INSTANCE.certOnPass
            }
        }
    }

    fun showProgress() {
        mProgressBar?.visibility = View.VISIBLE
    }

    /**
     * Hides the spinner and shows the no-content text in the message view.
     */
    fun showEmptyMessage() {
        hideProgress()
        mTvNoContentMessage?.text = context.getString(R.string.no_learn_data_found)
    }

    fun hideProgress() {
        mProgressBar?.visibility = View.GONE
    }


    fun showToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }


}
