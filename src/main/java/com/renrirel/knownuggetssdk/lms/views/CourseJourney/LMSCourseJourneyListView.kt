/*
 * A RelativeLayout that shows one learning journey: its courses in order, overall progress, a
 * begin/resume button and a certificate note. On inflation it reads the journey detail and ids
 * from LMSCourseListView.LMSCourseDataHolder and asks LMSCourseJourneyFbHelper for progress. Each
 * progress callback runs resolveLMSdata, which picks a title language and calls
 * setListenerForLMSCourse to fetch every course's details. Each course result gets a consumed
 * count and a completed flag from mProgressMap, is merged into mLMSJourneyList by "key", re-sorted
 * by "seq" and handed to LMSJourneyAdapter. A row tap, the start button, an EventBus completion
 * event or a delayed auto-start on direct launch all pass through startModulesActivity. That
 * method writes the shared data holder before opening LMSCourseModulesActivity, and the tap and
 * start-button routes check isCourseUnLocked first.
 */
package com.renrirel.knownuggetssdk.lms.views.CourseJourney

import state.BaseNuggetActivity
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getString
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getLong
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getHashMap
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getBoolean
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coursecompletion.AliasResolver
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.lms.activities.LMSCourseModulesActivity
import com.renrirel.knownuggetssdk.lms.activities.LanguageSelectionActivity
import com.renrirel.knownuggetssdk.lms.analytics.LMSAnalyticsHelper
import com.renrirel.knownuggetssdk.lms.views.CourseJourney.adapter.LMSJourneyAdapter
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.LMSCourseListView
import com.renrirel.knownuggetssdk.lms.views.CourseModules.LMSCourseModulesListView
import com.renrirel.knownuggetssdk.lms.views.certificates.CertificateData
import com.renrirel.knownuggetssdk.lms.views.certificates.CertificateHelper
import com.renrirel.knownuggetssdk.lms.views.certificates.CertificateViewActivity
import com.renrirel.knownuggetssdk.lms.views.customviews.CircularProgressBar
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper
import com.renrirel.knownuggetssdk.utils.SharePrefUtils
import com.renrirel.knownuggetssdk.utils.TimeUtils
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

/**
 * Implements OnClickListener itself, so onClick dispatches by view id for the close, start and
 * language views registered in initView.
 */
class LMSCourseJourneyListView : RelativeLayout, View.OnClickListener {
    /**
     * Course key to that course's "totalCount", filled as course details arrive and handed to the
     * data holder whenever another screen is opened.
     */
    private val mCourseTotalCountMap = HashMap<String, Long>()
    /**
     * Current time in milliseconds as a string; replaced each time a modules or language screen is
     * opened and also sent with the completion analytics.
     */
    private var SESSION_ID = "" + Calendar.getInstance().timeInMillis
    private var tvHeaderTitle: TextView? = null
    private var tvJourneyTitle: TextView? = null
    private var tvCourseCount: TextView? = null
    private var pbJourneyProgress: CircularProgressBar? = null
    private var tvProgressPercentage: TextView? = null
    private var rvCourseJourney: RecyclerView? = null
    private var mLMSCourseId: String? = null
    private var mLMSLangId: String? = null
    /**
     * Ordered course maps shared with the adapter and the data holder; created empty in
     * setRecyclerView, and entries are matched by their "key" value.
     */
    private var mLMSJourneyList: ArrayList<HashMap<String, Any>>? = null
    private var mLMSJourneyAdapter: LMSJourneyAdapter? = null
    private var mLMSDefaultLangId: String? = null
    private var mTvStartJourney: TextView? = null
    private var mLmsDetailData: HashMap<String, Any>? = null
    private var mLMSDetailId: String? = null
    private var mLMSJourneyId: String? = null
    private var mLMSShareId: String? = null
    private var llLanguageLayout: LinearLayout? = null
    /**
     * Nested progress: share id, then course id, then module id, then a module map that counts as
     * consumed when it holds "consumedAt".
     */
    private var mProgressMap: HashMap<String, Any>? = null
    /**
     * Starts from the data holder and flips to true once computed progress reaches 100%; while
     * true every course counts as unlocked and the start button is hidden.
     */
    private var isCompletedCourseView = false
    /**
     * "feedCreatedAt" of the journey detail; 0 disables the day-based unlock schedule in
     * isCourseUnLocked.
     */
    private var mLMSSharedAt: Long = 0
    private var ivBack: ImageView? = null
    private var mTransitionLoader: ConstraintLayout? = null
    /**
     * "totalCount" of the journey detail, used as the denominator of journey progress; stays 0 if
     * that value is not a Long, and then no progress fraction is computed.
     */
    private var mTotalCourses = 0L
    private var isFromDirectLaunch = false
    /**
     * Set when the auto-start timer fires so later setListenerForLMSCourse calls don't schedule
     * another auto-start.
     */
    private var isLaunched = false
    private var llClose: LinearLayout? = null
    /**
     * Rescheduled on each setListenerForLMSCourse call during a direct launch and cancelled on
     * detach.
     */
    private var mDebounceTimer: Timer? = null
    /**
     * Unsubscribe function returned by getJourneyProgress; invoked in onDetachedFromWindow.
     */
    private var mRemoveProgressListener: (() -> Unit)? = null

    //cert
    private var cl_cert_notes_container: ConstraintLayout? = null
    private var iv_cert_notes: ImageView? = null
    private var tv_cert_notes: TextView? = null
    private var iv_cert_arrow: ImageView? = null

    constructor(context: Context?) : super(context) {
        init(context, null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    /**
     * Runs 10 s in 10 ms ticks; the fraction elapsed is shown only while under 0.25, e.g. 2000 ms
     * elapsed gives 0.2, and onFinish pins it at 0.25.
     */
    private val timeOutRemoveTimer: CountDownTimer = object : CountDownTimer(10000, 10) {
        override fun onTick(millisUntilFinished: Long) {
            val progress = (10000 - millisUntilFinished).toFloat() / 10000
            if (progress < 0.25f) {
                pbJourneyProgress?.progress = progress
            }
        }

        override fun onFinish() {
            pbJourneyProgress?.progress = 0.25f
        }
    }

    /**
     * Starts from the "kn_certificate_generate" preference and lets
     * certificateOverrides.shouldGenerate replace it when present; a failed cast is caught, so the
     * preference value stands.
     */
    private fun checkIfCertificateEnabled(): Boolean {
        var certificateEnabled =
            SharePrefUtils.getBoolean(context, "Knownuggets", "kn_certificate_generate", false)
        try {
            if (mLmsDetailData != null && mLmsDetailData?.containsKey("certificateOverrides") == true) {
                val certOverrides =
                    mLmsDetailData?.get("certificateOverrides") as HashMap<String, Any>
                val shouldGenerate = certOverrides["shouldGenerate"]
                if (shouldGenerate != null) {
                    certificateEnabled = shouldGenerate as Boolean
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return certificateEnabled
    }

    /**
     * Counts consumed modules of one course under the current share id. Any missing or non-HashMap
     * level gives 0. For example, a course with three module maps, two holding "consumedAt",
     * returns 2.
     */
    private fun getModulesCount(courseId: String): Long {
        if (mProgressMap == null) {
            return 0
        }
        var count: Long = 0
        val courseMap: Map<String, Any?>
        val moduleMap: Map<String, Any?>
        courseMap = if (mLMSShareId != null && mProgressMap!![mLMSShareId!!] != null) {
            mProgressMap!![mLMSShareId!!] as? HashMap<String, Any> ?: return 0
        } else {
            return 0
        }
        if (courseMap[courseId] != null) {
            moduleMap = courseMap[courseId] as? HashMap<String, Any> ?: return 0
        } else {
            return 0
        }
        for (`val` in moduleMap.values) {
            if (`val` is HashMap<*, *>) {
                if (`val`.containsKey("consumedAt")) {
                    count++
                }
            }
        }
        return count
    }

    /**
     * Linear search of mLMSJourneyList by the "key" string; -1 when the list is null, the given
     * map has no string key, or nothing matches.
     */
    private fun indexOf(lmsData: HashMap<String, Any>): Int {
        if (mLMSJourneyList == null) {
            return -1
        }
        val key = lmsData["key"] as? String
        if (key != null) {
            for (position in mLMSJourneyList!!.indices) {
                val item = mLMSJourneyList!![position]
                if (item["key"] is String) {
                    if (key == item["key"]) {
                        return position
                    }
                }
            }
        }
        return -1
    }

    /**
     * Decides whether a course may be opened and, when it can't, shows the reason in a dialog on
     * the UI thread. The completed view always allows. The course at index 0 treats its
     * predecessor as complete. Without a share time, or with unlockValue -1, only predecessor
     * completion matters. Otherwise the day-based schedule must also have passed. The context must
     * be an Activity, because it is cast for runOnUiThread.
     */
    private fun isCourseUnLocked(
        previousJourneyData: HashMap<String, Any>,
        sharedAt: Long,
        journeyData: HashMap<String, Any>,
        currentIndex: Int
    ): Boolean {
        if (isCompletedCourseView) {
            return true
        }
        // A predecessor without a "courseCompleted" flag counts as incomplete.
        val previousCourseComplete =
            if (currentIndex == 0) true else previousJourneyData["courseCompleted"] as Boolean? ?: false
        if (sharedAt != 0L) {
            // A missing "unlockValue" reads as -1, which means no schedule.
            val unlockIntervalInDays = journeyData.getLong("unlockValue", -1L)
            val unlockTime = journeyData["unlockTime"] as? String ?: ""
            if (unlockIntervalInDays == -1L) {
                if (previousCourseComplete) {
                    return true
                } else {
                    (context as Activity).runOnUiThread {
                        AlertDialogHelper.showTitleMessageDialog(
                            context,
                            "Previous courses are incomplete",
                            "Please complete all previous courses in order to access this course",
                            false,
                            "Return to overview",
                            "",
                            true,
                            object : AlertDialogHelper.OkCancelListener {
                                override fun onOkClicked() {}
                                override fun onCancelClicked() {}
                            })
                    }
                    return false
                }
            } else {
                val currentTime: Long = Calendar.getInstance().timeInMillis
                var hr = 0
                var min = 0
                var scheduledTime: String

                // Unlock moment = local midnight of the share day plus N whole 24-hour blocks,
                // then set to unlockTime's hour and minute. Shared at 15:40 on day D with
                // unlockValue 2 and unlockTime "09:30" gives 09:30 on D+2.
                val unlockTimeInMillis: Long = startOfDay(sharedAt) + (unlockIntervalInDays * 24 * 60 * 60000)
                val unlockCal: Calendar = Calendar.getInstance()
                // unlockTime is used only when it splits into exactly two parts on ":"; otherwise
                // the unlock falls at 00:00.
                if (unlockTime != "" && unlockTime.split(":").size == 2) {
                    hr = unlockTime.split(":")[0].toInt()
                    min = unlockTime.split(":")[1].toInt()
                    Log.d("unLockHr", "hr$hr min$min")
                }
                unlockCal.timeInMillis = unlockTimeInMillis
                unlockCal[Calendar.HOUR_OF_DAY] = hr
                unlockCal[Calendar.MINUTE] = min
                scheduledTime = TimeUtils.getFormattedDate(unlockCal.timeInMillis, "dd-MMM, HH:mm")
                // Both conditions are needed: time passed with an incomplete predecessor shows the
                // incomplete dialog, and before the time the dialog quotes the moment formatted as
                // "dd-MMM, HH:mm".
                if (currentTime > unlockCal.timeInMillis && previousCourseComplete) {
                    return true
                } else if (currentTime > unlockCal.timeInMillis) {
                    (context as Activity).runOnUiThread {
                        AlertDialogHelper.showTitleMessageDialog(
                            context,
                            "Previous courses are incomplete",
                            "Please complete all previous courses in order to access this course",
                            false,
                            "Return to overview",
                            "",
                            true,
                            object : AlertDialogHelper.OkCancelListener {
                                override fun onOkClicked() {}
                                override fun onCancelClicked() {}
                            })
                    }
                    return false
                } else {
                    (context as Activity).runOnUiThread {
                        AlertDialogHelper.showTitleMessageDialog(
                            context,
                            "This course is not available yet",
                            "This course will only be available on $scheduledTime",
                            false,
                            "Return to overview",
                            "",
                            true,
                            object : AlertDialogHelper.OkCancelListener {
                                override fun onOkClicked() {}
                                override fun onCancelClicked() {}
                            })
                    }
                    return false
                }
            }
        }
        // Reached only when there is no share time, so predecessor completion alone decides.
        if (previousCourseComplete) {
            return true
        } else {
            (context as Activity).runOnUiThread {
                AlertDialogHelper.showTitleMessageDialog(
                    context,
                    "Previous courses are incomplete",
                    "Please complete all previous courses in order to access this course",
                    false,
                    "Return to overview",
                    "",
                    true,
                    object : AlertDialogHelper.OkCancelListener {
                        override fun onOkClicked() {}
                        override fun onCancelClicked() {}
                    })
            }
            return false
        }
    }


    /**
     * Opens the first course in list order (ascending "seq") that lacks "courseCompleted". The
     * break stops after that one course, whether or not it unlocks. If every course is complete,
     * nothing happens. At position 0 the course is passed as its own predecessor, which
     * isCourseUnLocked ignores at index 0.
     */
    private fun onStartJourneyClicked() {
        if (mLMSJourneyList != null) {
            var isAnyPendingCourse = false
            for (position in mLMSJourneyList!!.indices) {
                val moduleData = mLMSJourneyList!![position]
                val previousModuleData =
                    if (position > 0) mLMSJourneyList!![position - 1] else moduleData
                if (!isAnyPendingCourse) {
                    if (!moduleData.getBoolean("courseCompleted", false)) {
                        isAnyPendingCourse = true
                        val isCourseUnLocked =
                            isCourseUnLocked(previousModuleData, mLMSSharedAt, moduleData, position)
                        if (isCourseUnLocked) {
                            moduleData["feedCreatedAt"] = mLMSSharedAt
                            startModulesActivity(moduleData)
                        }
                        break
                    }
                }
            }
        }
    }

    /**
     * Resolves the journey title language and starts the course fetches. It runs on each progress
     * callback, so courses may be fetched again and replace earlier entries through indexOf.
     */
    private fun resolveLMSdata(lmsData: HashMap<String, Any>?) {
        if (lmsData != null) {
            // Falls back to "eng" when the detail has no "defaultLanguage".
            mLMSDefaultLangId = lmsData.getString("defaultLanguage", "eng")

            val totalCount = lmsData["totalCount"]
            if (totalCount is Long) {
                mTotalCourses = totalCount
                tvCourseCount?.text = "$totalCount Courses"
            }

            if (!mLMSDetailId.isNullOrEmpty() && !mLMSDefaultLangId.isNullOrEmpty()) {
                // A language picked earlier is stored in KN_PREF under "shareId||detailId"; an
                // empty result means none was picked.
                val langId = SharePrefUtils.getString(
                    context,
                    "KN_PREF",
                    "$mLMSShareId||$mLMSDetailId",
                    ""
                )
                mLMSLangId = if (langId.isNotEmpty()) langId else mLMSDefaultLangId
                val languages = lmsData.getHashMap("languages")
                // Fallback chain for the title: chosen language, then default language, then
                // "eng"; the title is set to null if none has data.
                var langData: HashMap<String, Any>? = null
                if (mLMSLangId != null) {
                    if (languages != null) {
                        langData = languages.getHashMap(mLMSLangId!!)
                    }
                    if (langData == null || langData.isEmpty()) {
                        if (!mLMSDefaultLangId.isNullOrEmpty()) {
                            if (languages != null) {
                                langData = languages.getHashMap(mLMSDefaultLangId!!)
                            }
                        }
                    }
                    if (langData == null || langData.isEmpty()) {
                        if (languages != null && languages.containsKey("eng")) {
                            langData = languages.getHashMap("eng")
                        }
                    }
                    tvJourneyTitle?.text =
                        if (langData != null) langData.getString("title") else null
                }
                // Only reached when both the detail id and the default language are non-empty, so
                // without them no courses load.
                setListenerForLMSCourse(lmsData)
            }
        }
        // Runs even when lmsData is null; the resulting exception is caught inside
        // setCertificateData.
        setCertificateData()
    }

    /**
     * Builds the journey's certificate data and stores it in the data holder. It reads mLMSLangId
     * directly, without the fallback chain. When that language map is absent, the cast throws and
     * is caught, so nothing is stored.
     */
    private fun setCertificateData() {
        try {
            val certificateData = CertificateData()
            certificateData.cID = mLMSJourneyId // Set CID as a course ID
            certificateData.sID = mLMSShareId // Set SID as a share ID
            val languages = mLmsDetailData!!["languages"] as HashMap<String, Any>
            val langData = languages[mLMSLangId] as HashMap<String, Any>
            // A missing "thumbnail" falls back to "miniThumbnail".
            certificateData.thumbnail = if (langData.containsKey("thumbnail")) langData["thumbnail"].toString() else langData["miniThumbnail"].toString()
            certificateData.miniThumbnail = langData["miniThumbnail"].toString()
            certificateData.title = langData["title"].toString() // Set course title
            certificateData.isJourney = true


            LMSCourseListView.LMSCourseDataHolder.setCertificateData(certificateData)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The text stays "begin" unless some course is completed, or some incomplete course has at
     * least one consumed module; then it reads "resume". It is hidden entirely in the completed
     * view.
     */
    private fun setStartJourneyButton() {
        if (isCompletedCourseView) {
            mTvStartJourney?.visibility = GONE
        } else {
            mTvStartJourney?.visibility = VISIBLE
        }
        mTvStartJourney?.text = context.getString(AppResources.string.begin_learning_journey)
        if (mLMSJourneyList != null) {
            for (course in mLMSJourneyList!!) {
                if (course.getBoolean("courseCompleted", false)) {
                    mTvStartJourney?.text =
                        context.getString(AppResources.string.lms_resume_learning_journey)
                } else {
                    val courseId = course["key"] as? String
                    if (courseId != null && getModulesCount(courseId) > 0) {
                        mTvStartJourney?.text =
                            context.getString(AppResources.string.lms_resume_learning_journey)
                    }
                }
            }
        }

        // Refreshed together with the button so the certificate note tracks isCompletedCourseView
        // after each course update.
        showCertificateNotes()
    }

    /**
     * Shows nothing unless certificates are enabled and a journey id exists. In the completed view
     * it fetches the certificate stored under "journeyId||shareId" and, if one exists, shows it
     * with a tap through to CertificateViewActivity; a null result hides the note. Otherwise it
     * shows the container with its layout contents.
     */
    private fun showCertificateNotes() {
        if (checkIfCertificateEnabled()) {
            if (!mLMSJourneyId.isNullOrEmpty()) {
                if (isCompletedCourseView) {

                    CertificateHelper.getCertificateData(
                        context,
                        "$mLMSJourneyId||$mLMSShareId",
                        object :
                            CertificateHelper.CertificateHelperListener {
                            override fun onCertificateDataFetched(certificateData: CertificateData?) {
                                if (certificateData != null) {

                                    cl_cert_notes_container?.visibility = VISIBLE
                                    iv_cert_notes?.setImageDrawable(
                                        AppCompatResources.getDrawable(
                                            context,
                                            AppResources.drawable.kn_certificate_icon_primary

                                        )
                                    )
                                    tv_cert_notes?.setText(AppResources.string.certificate_lj_completed_notes)
                                    iv_cert_arrow?.visibility = VISIBLE


                                    cl_cert_notes_container?.setOnClickListener {
                                        val intent = Intent(
                                            context,
                                            CertificateViewActivity::class.java
                                        )
                                        intent.putExtra("certificateData", certificateData)
                                        context.startActivity(intent)
                                    }

                                } else {

                                    cl_cert_notes_container?.visibility = GONE
                                }

                            }
                        })
                } else {

                    if (cl_cert_notes_container != null) {
                        cl_cert_notes_container?.visibility = VISIBLE
                    }
                }

            } else {
                cl_cert_notes_container?.visibility = GONE
            }
        } else {
            cl_cert_notes_container?.visibility = GONE
        }
    }

    /**
     * The comparator puts t2's "seq" before t1's, so it sorts descending, and the reverse makes
     * the order ascending. Seq values 3, 1, 2 sort to 3, 2, 1 and end as 1, 2, 3. A missing seq
     * counts as 0, and equal seqs end in reverse arrival order.
     */
    private fun sortLmsJourneyList() {
        if (mLMSJourneyList != null && mLMSJourneyList!!.size > 1) {
            mLMSJourneyList!!.sortWith(Comparator { t1: HashMap<String, Any>, t2: HashMap<String, Any> ->
                val type1 = if (t2["seq"] is Long) t2["seq"] as Long else 0L
                val type2 = if (t1["seq"] is Long) t1["seq"] as Long else 0L
                compareValues(type1, type2)
            })
        }
        mLMSJourneyList?.reverse()
    }

    /**
     * The data holder is the only channel to LMSCourseModulesActivity, so every field must be set
     * before startActivityForResult (request code 103). The course is marked completed if either
     * the whole view is completed or its own "courseCompleted" is true.
     */
    private fun startModulesActivity(lmsData: HashMap<String, Any>?) {
        SESSION_ID = "" + Calendar.getInstance().timeInMillis
        val lmsDataHolder = LMSCourseListView.LMSCourseDataHolder
        lmsDataHolder.setLMSCourseData(lmsData)
        lmsDataHolder.setJourneyId(mLMSJourneyId)
        lmsDataHolder.setCourseTotalCount(mCourseTotalCountMap)
        lmsDataHolder.setCourseId(lmsData?.get("key") as? String)
        lmsDataHolder.setIsCompletedCourse(isCompletedCourseView)
        if (lmsData != null && lmsData.containsKey("courseCompleted")) {
            if (lmsData["courseCompleted"] as Boolean) {
                lmsDataHolder.setIsCompletedCourse(true)
            }
        }
        lmsDataHolder.setSessionId(SESSION_ID)
        Log.d("lmsSessionId", "jouneyLV (new session) $SESSION_ID")

        lmsDataHolder.setShareId(mLMSShareId)
        lmsDataHolder.setTotalCount(mTotalCourses)
        lmsDataHolder.setJourneyList(mLMSJourneyList)
        val intent = Intent(context, LMSCourseModulesActivity::class.java)
        intent.putExtra("isFromDirectLaunch", isFromDirectLaunch)
        (context as Activity).startActivityForResult(intent, 103)
    }

    /**
     * Runs from every constructor: inflates the layout into this view and wires it through
     * initView.
     */
    fun init(context: Context?, attrs: AttributeSet?) {
        val view = LayoutInflater.from(context)
            .inflate(AppResources.layout.lms_course_journey_list_view, this)
        initView(view)
    }

    /**
     * Reads the hosting Activity's intent, so the context must be an Activity. It must run after
     * inflation, and it reads the data holder only after setRecyclerView has created the list that
     * the progress callbacks fill.
     */
    fun initView(view: View) {
        val mIntent = (context as Activity).intent
        val data = mIntent.extras
        isFromDirectLaunch = data?.getBoolean("isFromDirectLaunch") ?: false
        ivBack = view.findViewById(AppResources.id.closeIv)
        tvHeaderTitle = view.findViewById(AppResources.id.tvCourseJourneyTitle)
        pbJourneyProgress = view.findViewById(AppResources.id.pbJourneyProgress)
        tvProgressPercentage = view.findViewById(AppResources.id.tvProgressPercentage)
        tvJourneyTitle = view.findViewById(AppResources.id.tvCourseJourneyTitle2)
        tvCourseCount = view.findViewById(AppResources.id.tvCourseCount)
        rvCourseJourney = view.findViewById(AppResources.id.rvJourneyList)
        mTvStartJourney = view.findViewById(AppResources.id.tvStartJourney)
        llLanguageLayout = view.findViewById(AppResources.id.languageLayout)
        mTransitionLoader = view.findViewById(AppResources.id.transition_loader)

        cl_cert_notes_container = view.findViewById(AppResources.id.cl_cert_notes_container)
        iv_cert_notes = view.findViewById(AppResources.id.iv_cert_notes)
        tv_cert_notes = view.findViewById(AppResources.id.tv_cert_notes)
        iv_cert_arrow = view.findViewById(AppResources.id.iv_cert_arrow)

        llClose = view.findViewById(AppResources.id.llClose)

        mTvStartJourney?.setOnClickListener(this)
        llLanguageLayout?.setOnClickListener(this)
        llClose?.setOnClickListener(this)
        if (isFromDirectLaunch) {
            // lmsShowTimer is one-shot: cleared here after hiding the back arrow.
            if (KnowNuggetsSDK.lmsShowTimer) {
                KnowNuggetsSDK.lmsShowTimer = false
                ivBack?.visibility = View.INVISIBLE
            }
            // The transition loader stays up until setListenerForLMSCourse hides it, either right
            // away or after the auto-start.
            mTransitionLoader?.visibility = View.VISIBLE
        }
        // The first setJourneyList call sees a false completed flag and a 0 share time, because
        // the holder is read below; later course callbacks pass the real values.
        setRecyclerView()
        val lmsDataHolder = LMSCourseListView.LMSCourseDataHolder
        mLmsDetailData = lmsDataHolder.getLMSCourseData()
        // Course and journey ids come through consume accessors, while the share id and completed
        // flag are read as properties.
        mLMSCourseId = lmsDataHolder.consumeCourseId()
        mLMSJourneyId = lmsDataHolder.consumeJourneyId()
        mLMSShareId = lmsDataHolder.shareId
        isCompletedCourseView = lmsDataHolder.isCompletedCourse

        if (mLmsDetailData != null) {
            if (mLmsDetailData!!.containsKey("key") && mLmsDetailData!!["key"] is String) {
                mLMSDetailId = mLmsDetailData!!["key"] as String?
            }
            if (mLmsDetailData!!.containsKey("feedCreatedAt") && mLmsDetailData!!["feedCreatedAt"] is Long) {
                mLMSSharedAt = mLmsDetailData!!["feedCreatedAt"] as Long
            }

            try {
                // Overrides are also handed to the modules screen's holder so it can apply the
                // same certificate settings.
                if (mLmsDetailData!!.containsKey("certificateOverrides") && mLmsDetailData!!["certificateOverrides"] is HashMap<*, *>) {
                    LMSCourseModulesListView.LMSModulesDataHolder.setCertificateOverrides(
                        mLmsDetailData!!["certificateOverrides"] as HashMap<String, Any>
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Both outcomes resolve the detail; on failure mProgressMap keeps its previous value,
            // null at first, so consumed counts are 0.
            mRemoveProgressListener = LMSCourseJourneyFbHelper.getJourneyProgress(
                context,
                mLMSDetailId,
                object : LMSProgressCallback {
                    override fun onJourneyProgress(progressMap: HashMap<String, Any>?) {
                        mProgressMap = progressMap
                        resolveLMSdata(mLmsDetailData)
                    }

                    override fun onJourneyProgressFailed() {
                        resolveLMSdata(mLmsDetailData)
                    }
                }
            )

        } else {
            (context as Activity).onBackPressed()
        }
    }

    /**
     * Registered here and unregistered on detach, so completion events reach only a view that is
     * on screen.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBus.getDefault().register(this)
    }

    /**
     * Stops a pending auto-start and the progress subscription before leaving EventBus.
     */
    override fun onDetachedFromWindow() {
        mDebounceTimer?.cancel()
        mRemoveProgressListener?.invoke()
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }

    /**
     * The language row saves the same state as startModulesActivity, with this journey's course
     * id, then opens LanguageSelectionActivity with request code 102. lmsID and isJourney are
     * passed as extras.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            AppResources.id.llClose -> {
                val activity = context as? Activity
                activity?.onBackPressed()
            }

            AppResources.id.tvStartJourney -> {
                onStartJourneyClicked()
            }

            AppResources.id.languageLayout -> {
                SESSION_ID = "" + Calendar.getInstance().timeInMillis
                val lmsDataHolder = LMSCourseListView.LMSCourseDataHolder
                lmsDataHolder.setLMSCourseData(mLmsDetailData)
                lmsDataHolder.setIsCompletedCourse(isCompletedCourseView)
                lmsDataHolder.setJourneyId(mLMSJourneyId)
                lmsDataHolder.setCourseTotalCount(mCourseTotalCountMap)
                lmsDataHolder.setCourseId(mLMSCourseId)
                lmsDataHolder.setSessionId(SESSION_ID)
                Log.d("lmsSessionId", "jouneyLV (new session) $SESSION_ID")

                lmsDataHolder.setShareId(mLMSShareId)
                lmsDataHolder.setTotalCount(mTotalCourses)
                lmsDataHolder.setJourneyList(mLMSJourneyList)
                val intent = Intent(context, LanguageSelectionActivity::class.java)
                val lmsId = mLmsDetailData?.get("key") as? String
                intent.putExtra("lmsID", lmsId)
                intent.putExtra("isJourney", true)
                (context as Activity).startActivityForResult(intent, 102)
            }

            else -> {}
        }
    }

    /**
     * Finds the first journey entry with any value equal to the event's alias, not only its "key",
     * stamps the share time on it and opens it without an unlock check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCourseCompletion(lmsJourneyNextCourseCompletionEvent: AliasResolver) {
        val moduleData =
            mLMSJourneyList?.find { it.containsValue(lmsJourneyNextCourseCompletionEvent.alias()) }
        moduleData?.put("feedCreatedAt", mLMSSharedAt)
        if (moduleData != null) {
            startModulesActivity(moduleData)
        }
    }

    fun refreshRecyclerView() {
        mLMSJourneyAdapter?.notifyDataSetChanged()
    }

    /**
     * Requests details for each map-valued entry of "courses", first writing the map key into the
     * entry as "key". All callbacks from one call share the local completed count. Results are
     * merged, sorted and pushed to the adapter one at a time as they arrive.
     */
    fun setListenerForLMSCourse(lmsData: HashMap<String, Any>) {
        val mLmsCourseList = lmsData["courses"] as? HashMap<String, Any>
        if (mLmsCourseList != null) {
            // Shared by this call's callbacks; progress is count / mTotalCourses, e.g. 2 completed
            // of 4 gives 0.5, shown as "50%".
            var count = 0
            for ((key, `val`) in mLmsCourseList) {
                if (`val` is HashMap<*, *>) {
                    val mCourseData = `val` as HashMap<String, Any>

                    mCourseData["key"] = key
                    LMSCourseJourneyFbHelper.getCourseDetails(
                        context,
                        mCourseData,
                        object : LMSJourneyDataCallback {
                            override fun onJourneyDataReceived(journeyData: HashMap<String, Any>) {
                                val index = indexOf(journeyData)
                                if (journeyData.containsKey("consumedCount")) {
                                    journeyData.remove("consumedCount")
                                }
                                // Uses the loop's course key, not the returned map, to count
                                // consumed modules.
                                val consumedCount = getModulesCount(key)
                                journeyData["consumedCount"] = consumedCount
                                val totalCount: Long = if (journeyData["totalCount"] is Long) {
                                    journeyData["totalCount"] as Long
                                } else {
                                    0L
                                }
                                // Completed only when the course has modules and all are consumed:
                                // total 5 with 5 consumed is true, and total 0 is always false.
                                journeyData["courseCompleted"] =
                                    totalCount > 0L && totalCount == consumedCount
                                val cCompleted = journeyData["courseCompleted"] as Boolean
                                if (cCompleted) {
                                    count++
                                }
                                val courseId = journeyData["key"] as? String
                                if (courseId != null) {
                                    mCourseTotalCountMap[courseId] = totalCount
                                }
                                if (isCompletedCourseView) {
                                    tvProgressPercentage?.text = "100 %"
                                    pbJourneyProgress?.progress = 100f
                                } else {
                                    if (mTotalCourses > 0) {
                                        val progress = count.toDouble() / mTotalCourses
                                        val fProgress = progress.toFloat()
                                        pbJourneyProgress?.progress = fProgress
                                        tvProgressPercentage?.text =
                                            "${(fProgress * 100).toInt()}" + "%"
                                        // Once progress reaches 100 the view switches to
                                        // completed, so later callbacks take the completed branch
                                        // and the analytics fire at most once per view.
                                        if ((fProgress * 100).toInt() == 100) {
                                            isCompletedCourseView = true
                                            LMSAnalyticsHelper.raiseCourseConsumedAnalytics(
                                                context,
                                                mLMSJourneyId,
                                                "",
                                                mLMSShareId,
                                                SESSION_ID
                                            )
                                            LMSCourseModulesListView.LMSModulesDataHolder.getAnalyticsCallback()
                                                ?.raiseCallbackAnalytics(true)
                                        }
                                    }
                                }
                                // A new course is appended; a course already listed is replaced in
                                // place.
                                if (index == -1) {
                                    mLMSJourneyList?.add(journeyData)
                                } else {
                                    mLMSJourneyList?.set(index, journeyData)
                                }
                                sortLmsJourneyList()
                                setStartJourneyButton()
                                mLMSJourneyAdapter?.setJourneyList(
                                    mLMSJourneyList,
                                    isCompletedCourseView,
                                    mLMSSharedAt,
                                    mLMSShareId,
                                    mLMSDetailId
                                )
                            }

                            override fun onJourneyDataFailed() {}
                        }
                    )
                }
            }
            // On direct launch, start the journey automatically 5 s after the most recent course
            // request batch, once per view and only if BaseNuggetActivity.isJourneyStart is false.
            // The task runs on a Timer thread, so UI work is posted to the main looper and the
            // loader is hidden 300 ms later.
            if (isFromDirectLaunch && !isLaunched && !BaseNuggetActivity.isJourneyStart) {
                mDebounceTimer?.cancel()
                mDebounceTimer = Timer()
                mDebounceTimer?.schedule(object : TimerTask() {
                    override fun run() {
                        isLaunched = true
                        Log.d("courseJourneyStart", "startjourney clicked")
                        mDebounceTimer?.cancel()
                        Handler(Looper.getMainLooper()).post { onStartJourneyClicked() }

                        val mainLooper = Handler(Looper.getMainLooper())
                        mainLooper.postDelayed({
                            (context as Activity).runOnUiThread {
                                mTransitionLoader?.visibility = GONE
                            }
                        }, 300)
                    }
                }, 5000)
            } else {
                // No auto-start: hide the loader immediately.
                mTransitionLoader?.visibility = GONE
            }
        }
    }

    /**
     * Creates the list and adapter and attaches them. A row tap opens the course when it passes
     * isCourseUnLocked, using the row above as its predecessor; in the completed view the course
     * is opened regardless.
     */
    fun setRecyclerView() {
        mLMSJourneyList = ArrayList()
        mLMSJourneyAdapter = LMSJourneyAdapter()
        mLMSJourneyAdapter?.setLMSJourneyClickListener(object : LMSJourneyClickListener {
            override fun onJourneyClicked(lmsData: HashMap<String, Any>?, position: Int) {
                Log.d("lmsData", "" + lmsData)
                val previousjourneyData =
                    if (position > 0) mLMSJourneyList!![position - 1] else lmsData
                if (((lmsData != null) && previousjourneyData != null) &&
                    isCourseUnLocked(
                        previousjourneyData,
                        mLMSSharedAt,
                        lmsData,
                        position
                    )
                ) {
                    lmsData["feedCreatedAt"] = mLMSSharedAt
                    startModulesActivity(lmsData)
                } else {
                    if (isCompletedCourseView) {
                        lmsData?.put("feedCreatedAt", mLMSSharedAt)
                        startModulesActivity(lmsData)
                    }
                }
            }
        })
        val linearLayoutManager = LinearLayoutManager(context)
        rvCourseJourney?.layoutManager = linearLayoutManager
        rvCourseJourney?.adapter = mLMSJourneyAdapter
        mLMSJourneyAdapter?.setJourneyList(
            mLMSJourneyList,
            isCompletedCourseView,
            mLMSSharedAt,
            mLMSShareId,
            mLMSDetailId
        )
    }

    fun showToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Local midnight of the given instant in the default time zone; for example, an instant at
     * 15:40 returns 00:00:00.000 of that same day.
     */
    fun startOfDay(timeStamp: Long): Long {
        Log.d("startOfDay", "$timeStamp")
        val startCal: Calendar = Calendar.getInstance()
        startCal.timeInMillis = timeStamp
        startCal[Calendar.HOUR_OF_DAY] = 0
        startCal[Calendar.MINUTE] = 0
        startCal[Calendar.SECOND] = 0
        startCal[Calendar.MILLISECOND] = 0
        Log.d("startOfDay", "${startCal.timeInMillis}")
        return startCal.timeInMillis
    }
    /**
     * Results of one course-detail request made in setListenerForLMSCourse.
     */
    interface LMSJourneyDataCallback {
        fun onJourneyDataReceived(journeyData: HashMap<String, Any>)

        fun onJourneyDataFailed()
    }

    /**
     * Results of the journey progress subscription; both outcomes lead to resolveLMSdata.
     */
    interface LMSProgressCallback {
        fun onJourneyProgress(progressMap: HashMap<String, Any>?)

        fun onJourneyProgressFailed()
    }

    /**
     * Row tap from LMSJourneyAdapter with the row's course map and position.
     */
    interface LMSJourneyClickListener {
        fun onJourneyClicked(journeyData: HashMap<String, Any>?, position: Int)
    }
}
