/*
 * Shows the languages a course, journey or survey nugget offers in a two-column grid and stores
 * the user's pick. initView reads launch data from the host Activity's intent and from the shared
 * holders, then calls showLanguageList. That method builds the list and wires the close and
 * proceed buttons. The chosen language is saved to preferences and through LangSelectionFbHelper,
 * and course progress may be reset first. initializeWithData then finishes the Activity, possibly
 * with a result or a follow-up screen. The holders must be filled before this view is inflated,
 * because initView reads them while the view is being constructed.
 */
package com.renrirel.knownuggetssdk.lms.views.CourseLanguageSelection

import android.app.Activity
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getString
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getLong
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getHashMap
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getBoolean
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.lms.activities.LMSCourseModulesActivity
import com.renrirel.knownuggetssdk.lms.activities.LMSJourneyListActivity
import com.renrirel.knownuggetssdk.lms.fbUtils.CardFbHelper
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.LMSCourseFBHelper
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.LMSCourseListView
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.modelClasses.languageSelection.LanguageSelection
import com.renrirel.knownuggetssdk.onboarding.OnBoardingTransitionActivity
import com.renrirel.knownuggetssdk.onboarding.OnboardingRepository
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper
import com.renrirel.knownuggetssdk.utils.SharePrefUtils
import com.renrirel.knownuggetssdk.utils.gridDecoration.GridDecoration
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension
import com.renrirel.knownuggetssdk.views.course.coursedetail.view.CourseDetailView


/**
 * Must be hosted by an Activity, because initView, initializeWithData and onBackPressed all cast
 * context to Activity.
 */
class LanguageSelectionView : RelativeLayout {

    /**
     * Copied from LMSCourseDataHolder.isCompletedCourse; when true, the proceed paths save the
     * language but skip the progress reset.
     */
    internal var isCompletedView: Boolean = false
    /**
     * The host Activity's own launch intent; initializeWithData adds extras to it and returns it
     * as the result.
     */
    var mIntent: Intent? = null
    internal var mShareId: String? = null
    /**
     * Read from the intent's "fromCard" extra; when true, a close click finishes the Activity
     * without setting a result or opening the next screen.
     */
    private var fromCard: Boolean = false
    internal var mLMSCourseId: String? = null
    internal var mLMSJourneyID: String? = null
    /**
     * Course data from LMSCourseDataHolder, supplying "languages", "courses", "subType" and
     * "retainProgress".
     */
    internal var mLmsDataMap: HashMap<String, Any>? = null
    private var SESSION_ID: String? = null
    internal var isJourney: Boolean = false

    /**
     * The journey's course entries; the proceed paths scan them to pick the course id used in the
     * progress reset path.
     */
    internal var mJourneyList: ArrayList<HashMap<String, Any>>? = null

    var closeIv: ImageView? = null
    var llClose: LinearLayout? = null
    var proceedBtn: Button? = null
    private var mCourseDetailListener: CourseDetailListener? = null
    var languagesRv: RecyclerView? = null

    /**
     * Callback for LMSCourseFBHelper.getCourseDetails; in this file it is only implemented
     * anonymously in the journey branch of initView.
     */
    interface CourseDetailListener {
        fun onCourseDetailMap(courseDetail: HashMap<String, Any>)
        fun onCourseError()
    }

    /**
     * Single process-wide instance used to pass survey data into this view. The survey path of
     * initView reads all three values, and since each getter clears its field, a second read
     * returns null until something is set again.
     */
    enum class LanguageSelectionHolder {
        INSTANCE;

        private var mLanguageListMap: HashMap<String, Any>? = null
        private var mSavedSelectedLang: String? = null
        private var mNugget: Nugget? = null

        // Each getter hands out the stored value once and clears it.
        companion object {
            fun getLanguageListMap(): HashMap<String, Any>? {
                val holder = INSTANCE
                val languageListMap = holder.mLanguageListMap
                holder.mLanguageListMap = null
                return languageListMap
            }

            fun setLanguageListMap(languagesMap: HashMap<String, Any>) {
                INSTANCE.mLanguageListMap = languagesMap
            }

            fun getSavedSelectedLang(): String? {
                val holder = INSTANCE
                val savedSelectedLang = holder.mSavedSelectedLang
                holder.mSavedSelectedLang = null
                return savedSelectedLang
            }

            fun setSavedSelectedLang(savedSelectedLang: String?) {
                INSTANCE.mSavedSelectedLang = savedSelectedLang
            }

            fun getNugget(): Nugget? {
                val holder = INSTANCE
                val nugget = holder.mNugget
                holder.mNugget = null
                return nugget
            }

            fun setNugget(nugget: Nugget) {
                INSTANCE.mNugget = nugget
            }
        }
    }


    constructor(context: Context?) : super(context) {
        init(context, null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    /**
     * The inflated layout is attached to this view, because inflate is given this as the root, so
     * findViewById in initView searches these children.
     */
    private fun init(context: Context?, attrs: AttributeSet?) {
        val view = LayoutInflater.from(context).inflate(R.layout.view_course_language_selection, this)
        initView(view)
    }

    private fun initView(view: View) {

        closeIv = view.findViewById(R.id.closeIv)
        llClose = view.findViewById(R.id.llClose)
        proceedBtn = view.findViewById(R.id.proceedBtn)
        languagesRv = view.findViewById(R.id.languageRv)

        // The intent is captured once here, so extras added later by initializeWithData go onto
        // this same object.
        val intent = (context as Activity).intent
        mIntent = intent

        // A non-null "lmsID" extra marks the course or journey flow; otherwise only the survey
        // flow is handled, and any other launch shows an empty grid.
        if (intent?.getStringExtra("lmsID") != null) {
            isJourney = intent.getBooleanExtra("isJourney", false)
            fromCard = intent.getBooleanExtra("fromCard", false)
            mLmsDataMap = LMSCourseListView.LMSCourseDataHolder.getLMSCourseData()
            mLMSCourseId = LMSCourseListView.LMSCourseDataHolder.consumeCourseId()
            mLMSJourneyID = LMSCourseListView.LMSCourseDataHolder.consumeJourneyId()
            SESSION_ID = LMSCourseListView.LMSCourseDataHolder.sessionId
            mShareId = LMSCourseListView.LMSCourseDataHolder.shareId

            mJourneyList = LMSCourseListView.LMSCourseDataHolder.getJourneyList()
            isCompletedView = LMSCourseListView.LMSCourseDataHolder.isCompletedCourse

            // Writes each value read above back into the holder, so the holder ends this block
            // holding the same data this view uses; the course map is written back only when
            // non-null.
            this.mLmsDataMap?.let {
                LMSCourseListView.LMSCourseDataHolder.setLMSCourseData(it)
            }

            LMSCourseListView.LMSCourseDataHolder.setCourseId(mLMSCourseId)
            LMSCourseListView.LMSCourseDataHolder.setJourneyId(mLMSJourneyID)
            LMSCourseListView.LMSCourseDataHolder.setSessionId(SESSION_ID)
            LMSCourseListView.LMSCourseDataHolder.setShareId(mShareId)
            LMSCourseListView.LMSCourseDataHolder.setIsCompletedCourse(isCompletedView)

            // A journey needs one more lookup to get its languages, while a single course carries
            // them directly in mLmsDataMap.
            if (isJourney) {
                val courses: HashMap<String, Any>? = mLmsDataMap?.let { it.getHashMap("courses") }

                var lang: String? = null
                if (courses != null) {
                    // The course with sequence 0 supplies the language list for the journey
                    LinkedHashMap<String, Any>().apply {
                        // The LinkedHashMap keeps courses in the iteration order of the courses
                        // map, so first() is the earliest course with seq 0 in that order.
                        for ((key, value) in courses) {
                            @Suppress("UNCHECKED_CAST")
                            val courseValue: HashMap<String, Any>? = value as? HashMap<String, Any>
                            if (courseValue != null && courseValue.getLong("seq") == 0L) {
                                this[key] = value
                            }
                        }
                        // lang is a course key here, not a language id; it is passed to
                        // getCourseDetails as it stands.
                        lang = this.keys.first()
                    }
                }
                Log.d("langCode", "" + lang)

                // The list appears only after the details arrive, and only if they contain a
                // "languages" map.
                LMSCourseFBHelper.getCourseDetails(context, lang, object : CourseDetailListener {
                    override fun onCourseDetailMap(courseDetail: HashMap<String, Any>) {

                        val languageListMap: HashMap<String, Any>? = courseDetail.getHashMap("languages")

                        // The journey id is used when present, otherwise the course id; it becomes
                        // the lmsID that keys the saved preference.
                        val bId = if (!mLMSJourneyID.isNullOrEmpty()) {
                            mLMSJourneyID
                        } else {
                            mLMSCourseId
                        }

                        if (languageListMap != null) {
                            showLanguageList(languageListMap, bId, null)
                        }

                    }

                    override fun onCourseError() {
                    }

                })
            } else {
                // For a plain course the languages map is read directly, and nothing is shown
                // unless "languages" holds a HashMap.
                if (mLmsDataMap?.containsKey("languages") == true) {
                    val languages = mLmsDataMap?.get("languages")
                    if (languages is HashMap<*, *>) {
                        @Suppress("UNCHECKED_CAST")
                        val languageListMap = languages as HashMap<String, Any>

                        val bId = if (!mLMSJourneyID.isNullOrEmpty()) {
                            mLMSJourneyID
                        } else {
                            mLMSCourseId
                        }

                        showLanguageList(languageListMap, bId, null)
                    }
                }
            }
        } else {
            // In the survey flow the lmsID passed on is null, so the proceed handler skips all
            // course saving and progress resetting.
            if (intent.getBooleanExtra("isFromSurvey", false)) {
                val languageListMap = LanguageSelectionHolder.getLanguageListMap()
                val savedSelectedLang = LanguageSelectionHolder.getSavedSelectedLang()
                val nugget = LanguageSelectionHolder.getNugget()
                languageListMap?.let {
                    showLanguageList(languageListMap, null, savedSelectedLang, true, nugget)
                }
            }
        }
    }

    /**
     * lang is used only in the survey path. The survey path always finishes the Activity, setting
     * RESULT_OK unless the user closed. The course path acts only when mLmsDataMap has a String
     * "subType"; without one, nothing here finishes the Activity.
     */
    internal fun initializeWithData(intent: Intent?, lang: String? = null, isCloseClicked: Boolean = false) {
        if (intent != null && intent.getBooleanExtra("isFromSurvey", false)) {
            // On a close click lang is null, so "selectedLangId" is put as null.
            intent.putExtra("selectedLangId", lang)

            if (!isCloseClicked) {
                (context as Activity).setResult(Activity.RESULT_OK, intent)
            }
            (context as Activity).finish()
        } else {
            if (mLmsDataMap?.containsKey("subType") == true) {
                val courseLevel = mLmsDataMap?.get("subType")

                if (courseLevel is String) {
                    var fromTutorialVideo = false

                    // Marks the returned intent so the caller can tell the language selection has
                    // been completed.
                    intent?.putExtra("fromLangReset", true)
                    mIntent?.let {
                        fromTutorialVideo = it.getBooleanExtra("isFromDirectLaunch", false)
                    }
                    // The result is skipped only when the close was clicked and the view was
                    // opened from a card; a proceed always sets it.
                    if (!isCloseClicked || !fromCard) {
                        (context as Activity).setResult(Activity.RESULT_OK, intent)
                    }

                    (context as Activity).finish()
                    // Same rule as above. For example, a proceed on a "level-3" course finishes
                    // this Activity and opens LMSCourseModulesActivity, while other subTypes only
                    // finish.
                    if (!isCloseClicked || !fromCard) {
                        if (courseLevel == "level-3") {
                            val intent = Intent(context, LMSCourseModulesActivity::class.java)
                            // Passes the original "isFromDirectLaunch" flag on to the next screen.
                            intent.putExtra("isFromDirectLaunch", fromTutorialVideo)
                            context.startActivity(intent)
                        } else if (courseLevel == "level-4") {
                            val intent = Intent(context, LMSJourneyListActivity::class.java)
                            intent.putExtra("isFromDirectLaunch", fromTutorialVideo)
                            context.startActivity(intent)
                        }
                    }
                }
            }
        }
    }

    private fun onBackPressed() {
        (context as Activity).onBackPressed()
    }

    /**
     * Builds the list, restores any earlier choice and installs the click handlers.
     * _selectedSelection and savedLang are shared by the adapter callback and both button
     * listeners, so their values at click time decide what proceed does.
     */
    private fun showLanguageList(languagesMap: HashMap<String, Any>, lmsID: String?, savedSelectedLang: String?, isFromSurvey: Boolean = false, nugget: Nugget? = null) {
        val _adapter = LanguageSelectionAdapter()
        val _languageList = ArrayList<LanguageSelection>()

        var _selectedSelection = LanguageSelection()

        if (languagesMap.size > 0) {
            for (key in languagesMap.keys) {
                val selection = LanguageSelection()

                // Entries whose value is not a map are skipped, and an "isActive" of false hides a
                // language; a missing flag counts as active.
                if (languagesMap[key] != null && languagesMap[key] is HashMap<*, *>) {
                    @Suppress("UNCHECKED_CAST")
                    val languageData: HashMap<String, Any> = languagesMap[key] as HashMap<String, Any>

                    val isActive: Boolean = languageData.getBoolean("isActive", true)
                    if (!isActive) {
                        continue
                    }
                    selection.langId = key

                    if (languageData.containsKey("name") && languageData["name"] is String) {
                        val name = languageData["name"] as String
                        selection.name = name
                    }

                    if (languageData.containsKey("locale") && languageData["locale"] is String) {
                        val locale = languageData["locale"] as String
                        selection.locale = locale
                    }

                    // order is taken only when it is a Long, so any other type leaves the
                    // LanguageSelection default.
                    if (languageData.containsKey("order") && languageData["order"] is Long) {
                        val order = languageData["order"] as Long
                        selection.order = order
                    }

                    _languageList.add(selection)
                }
            }

            // When the map has entries but none are active, selection is skipped and the exit path
            // runs immediately with no language.
            if (_languageList.size == 0) {
                initializeWithData(mIntent)
            }
        }
        // Sorting descending and then reversing gives ascending order: orders 3, 1, 2 become 3, 2,
        // 1 and then 1, 2, 3, which is the display order.
        if (_languageList.size > 1) {
            _languageList.sortByDescending { it.order }
        }
        _languageList.reverse()

        // Looks up the earlier choice: an explicit argument first, then the survey key for this
        // nugget, then the course key "shareId||lmsID". With a null nugget, the survey key becomes
        // "selected_lang+null".
        var savedLang: String? = ""
        if (!savedSelectedLang.isNullOrEmpty()) {
            savedLang = savedSelectedLang
        } else if (isFromSurvey) {
            savedLang = SharePrefUtils.getString(context, "kn_language", "selected_lang+" + nugget?.key, "")
        } else {
            savedLang = SharePrefUtils.getString(context, "KN_PREF", "$mShareId||$lmsID", "")
        }

        // An empty string means nothing was saved yet, so the proceed button is dimmed until a
        // tap; it still responds to clicks.
        if (savedLang == "") {
            proceedBtn?.alpha = 0.5f
        } else {
            _languageList.forEach { selection ->
                if (savedLang == selection.langId) {
                    // The copy is made before the entry is flagged, so the copy keeps the entry's
                    // earlier selected value while the list item shows as selected.
                    _selectedSelection = LanguageSelection(selection.langId, selection.name, selection.locale, selection.order, selection.selected)
                    selection.selected = true
                }
            }
        }

        // Each tap copies the chosen entry into _selectedSelection and undims the proceed button.
        _adapter.setLanguageList(_languageList, object : CourseDetailView.OnLanguageSelectedListener {
            override fun onLanguageSelected(selection: LanguageSelection?) {
                _adapter.notifyDataSetChanged()
                val newSelection = selection!!
                _selectedSelection = LanguageSelection(newSelection.langId, newSelection.name, newSelection.locale, newSelection.order, newSelection.selected)
                proceedBtn?.alpha = 1f
                Log.d("selectedLang", "" + selection.langId)
            }

        })

        // Two columns, matching the span count given to GridDecoration.
        val layoutManager = GridLayoutManager(context, 2)
        languagesRv?.layoutManager = layoutManager
        languagesRv?.addItemDecoration(GridDecoration(2, 10, false))
        languagesRv?.adapter = _adapter


        // With no earlier choice, close acts as a back press. Otherwise it leaves through
        // initializeWithData as a close, keeping the saved language.
        llClose?.setOnClickListener {
            if (savedLang.isNullOrEmpty()) {
                onBackPressed()
            } else {
                initializeWithData(mIntent, null, true)
            }
        }

        // Nothing happens without a choice. Re-confirming the saved language, or making a first
        // choice, proceeds directly. Switching away from a saved language first asks for
        // confirmation.
        proceedBtn?.setOnClickListener { v ->

            if (_selectedSelection.langId.length > 0) {
                // savedLang matches the chosen id or is empty, so no existing choice is being
                // changed.
                if (savedLang == _selectedSelection.langId || savedLang == "") {
                    // lmsID is null only in the survey flow, so all course saving below applies to
                    // courses and journeys only.
                    if (lmsID != null) {
                        val retainProgress = mLmsDataMap?.let { it.getBoolean("retainProgress", false) } ?: false
                        // Progress is reset only on a first choice, and not when the course keeps
                        // progress or is completed; re-confirming the same language never resets.
                        if (!retainProgress && !isCompletedView && savedLang == "") {
                            if (isJourney) {
                                // With no break, the last entry without a Boolean
                                // "courseCompleted" wins, so its key becomes the course whose
                                // progress is reset.
                                mJourneyList?.let { journeyList ->
                                    for (lmsData in journeyList) {
                                        if (!lmsData.containsKey("courseCompleted") || lmsData["courseCompleted"] !is Boolean) {
                                            Log.d("lmsData", "" + lmsData)
                                            mLMSCourseId = lmsData.getString("key")
                                        }
                                    }
                                }
                            }


                            // A journey path looks like "J1/S/C2" for journey J1, share S and
                            // course C2; a single course gives "C2/S".
                            val bId = if (!mLMSJourneyID.isNullOrEmpty() && mLMSJourneyID!!.isNotEmpty()) {
                                mLMSJourneyID + "/" + mShareId + "/" + mLMSCourseId
                            } else {
                                mLMSCourseId!! + "/" + mShareId
                            }

                            // The onboarding repository is told about the language only while
                            // onboarding is live.
                            if (OnBoardingTransitionActivity.onBoardingOnLive) {
                                val repository = OnboardingRepository()
                                repository.updateLanguage(lmsID, context, _selectedSelection.langId)
                            }

                            // The last argument is true for a single course and false for a
                            // journey.
                            CardFbHelper.resetProgress(context, lmsID, bId, !isJourney)
                        }

                        // The language is stored remotely and under the same preference key read
                        // above, so the next opening finds it and skips the first-choice reset.
                        LangSelectionFbHelper.saveLanguageId(context, _selectedSelection.langId, lmsID, isCompletedView)
                        SharePrefUtils.set(context, "KN_PREF", "$mShareId||$lmsID", _selectedSelection.langId)
                    }
                    // Only this direct path records the survey language; lmsID is null there, so
                    // no course data is touched.
                    if (isFromSurvey) {
                        resetSurvey(_selectedSelection.langId, nugget)
                    }
                    initializeWithData(mIntent, _selectedSelection.langId, false)

                } else {
                    // Changing an already saved language needs confirmation, because it can reset
                    // progress.
                    AlertDialogHelper.showTitleMessageDialog(
                        context,
                        context.getString(R.string.change_language),
                        context.getString(R.string.change_lang_des),
                        true,
                        context.getString(R.string.proceed),
                        context.getString(R.string.cancel),
                        true,
                        object : AlertDialogHelper.OkCancelListener {
                            override fun onOkClicked() {
                                if (lmsID != null) {
                                    val retainProgress = mLmsDataMap?.let { it.getBoolean("retainProgress", false) } ?: false
                                    // Unlike the direct path, savedLang is not checked here, so a
                                    // confirmed change resets progress unless progress is retained
                                    // or the course is completed.
                                    if (!retainProgress && !isCompletedView) {
                                        if (isJourney && mJourneyList != null) {
                                            mJourneyList?.let { journeyList ->
                                                for (lmsData in journeyList) {
                                                    if (!lmsData.containsKey("courseCompleted") || !lmsData.getBoolean("courseCompleted", false)) {
                                                        Log.d("lmsData", "" + lmsData)
                                                        mLMSCourseId = lmsData.getString("key")
                                                        break
                                                    }
                                                }
                                            }
                                        }


                                        val bId = if (!mLMSJourneyID.isNullOrEmpty() && mLMSJourneyID!!.isNotEmpty()) {
                                            mLMSJourneyID + "/" + mShareId + "/" + mLMSCourseId
                                        } else {
                                            mLMSCourseId!! + "/" + mShareId
                                        }

                                        if (OnBoardingTransitionActivity.onBoardingOnLive) {
                                            val repository = OnboardingRepository()
                                            repository.updateLanguage(lmsID, context, _selectedSelection.langId)
                                        }

                                        CardFbHelper.resetProgress(context, lmsID, bId, !isJourney)
                                    }

                                    LangSelectionFbHelper.saveLanguageId(context, _selectedSelection.langId, lmsID, isCompletedView)
                                    SharePrefUtils.set(context, "KN_PREF", "$mShareId||$lmsID", _selectedSelection.langId)
                                }
                                initializeWithData(mIntent, _selectedSelection.langId, false)
                            }

                            // Cancel leaves as a close with no language, so the saved choice
                            // stays.
                            override fun onCancelClicked() {
                                initializeWithData(mIntent, null, true)
                            }
                        }
                    )

                }
            } else {
                // Shown when proceed is tapped before any language is chosen.
                if (_selectedSelection.langId.length == 0) {
                    Toast.makeText(context, context.getString(R.string.please_select_language), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Stores the survey language under the same per-nugget key that showLanguageList reads; the
     * remote save happens only when the nugget and its key are both non-null.
     */
    internal fun resetSurvey(language: String, nugget: Nugget?) {
        SharePrefUtils.set(context, "kn_language", "selected_lang+" + nugget?.key, language)
        nugget?.apply {
            key?.let {
                LangSelectionFbHelper.saveSurveyLanguageId(context, language, it)
            }
        }
    }

}
