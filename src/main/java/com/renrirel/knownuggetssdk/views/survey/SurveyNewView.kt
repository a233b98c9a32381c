/*
 * Runs a survey card for one nugget. initialize picks a language and either shows it directly or,
 * when isFromOB is set, goes through selectLanguage, which may first fetch that language's
 * payload. setSurveyDataInView copies the chosen language's title and sections onto the nugget,
 * builds the language list and opens initSection. setRecyclerView then loads each section's
 * questions into the pager inherited from SurveyCardView. goToNextSection follows nextSectionID
 * links until "submit", sends the answers and leaves through onBackPress, where setResponse hands
 * the collected responses to the detail listener; in onboarding mode the answers leave instead as
 * a pattern string in the activity result.
 */
package com.renrirel.knownuggetssdk.views.survey

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.HashMapUtils
import com.renrirel.knownuggetssdk.lms.activities.LanguageSelectionActivity
import com.renrirel.knownuggetssdk.lms.views.CourseLanguageSelection.LanguageSelectionView
import com.renrirel.knownuggetssdk.lms.views.coursecards.SurveyCardView
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.modelClasses.NuggetId
import com.renrirel.knownuggetssdk.modelClasses.QuestionItem
import com.renrirel.knownuggetssdk.modelClasses.languageSelection.LanguageSelection
import com.renrirel.knownuggetssdk.modelClasses.nuggetDetail.NuggetDetailResponse
import com.renrirel.knownuggetssdk.onboarding.OnboardingManager
import com.renrirel.knownuggetssdk.onboarding.OnboardingRepository
import com.renrirel.knownuggetssdk.utils.Config
import com.renrirel.knownuggetssdk.utils.GamificationPopupUtils
import com.renrirel.knownuggetssdk.utils.NetworkUtils
import com.renrirel.knownuggetssdk.utils.SharePrefUtils
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension
import com.renrirel.knownuggetssdk.views.blockingNuggets.BlockingNuggetFbHelper
import com.renrirel.knownuggetssdk.views.nugget.NuggetView

class SurveyNewView : SurveyCardView {

    /**
     * Set by initialize, which has to run before the survey methods read it.
     */
    private var nugget: Nugget? = null
    private var activity: Activity? = null
    /**
     * Together with showMicroNote this gates the popup in showGamificationAndExit; when true,
     * initialize also skips start analytics.
     */
    private var consumed: Boolean = false
    private var showMicroNote: Boolean = false
    /**
     * Cleared by setResponse after its first report, so the listener hears about the responses at
     * most once.
     */
    private var nuggetDetailListener: NuggetView.NuggetDetailResponseListener? = null
    /**
     * Filled by setLanguageList with one entry per language map; showSurveyPager offers the
     * language picker only when it holds more than one.
     */
    private val languageList = ArrayList<LanguageSelection>()
    /**
     * Starts empty; setRecyclerView stamps the nugget key and completed = false,
     * setSurveyDataInView sets languageSelected and setResponse adds the answers before handing it
     * on.
     */
    private var nuggetDetailResponse: NuggetDetailResponse? = NuggetDetailResponse()
    /**
     * Read inside initialize, so it must be set before that call; it also makes goToNextSection
     * return a pattern instead of walking sections.
     */
    var isFromOB: Boolean = false
    /**
     * Consumed by recordStartIfNeeded, which resets it so one true value yields at most one start
     * record.
     */
    var isStarted = false

    /**
     * Shows the survey in the given language (or the nugget's default one when the
     * language is not available), fetching the language payload when its sections are missing.
     */
    private fun selectLanguage(selectedLang: String) {
        var selectedLang = selectedLang
        // Falls back when the key is absent: asking for "fra" with languages {"eng", "hin"} and
        // defaultLanguage "hin" shows "hin", or "eng" when defaultLanguage is null.
        if (!nugget?.languages?.containsKey(selectedLang)!!) {
            selectedLang = nugget?.defaultLanguage ?: "eng"
        }
        // Can still be null when the fallback language is missing from the map too; onPayload then
        // stores the fetched map as a new entry.
        val nuggetLangPayload = nugget?.languages?.get(selectedLang)

        when {
            // Sections already present means no network call is made.
            nuggetLangPayload?.containsKey("sections") == true -> setSurveyDataInView(selectedLang)

            else -> {
                nugget?.let {
                    val nuggetId = NuggetId(it.key, it.type)
                    val repository = OnboardingRepository()
                    // Merging in place, or storing a new entry, means a later selectLanguage for
                    // the same language finds "sections" and skips the fetch.
                    val onPayload = { languagePayload: HashMap<String, Any>? ->
                        if (languagePayload != null) {
                            if (nuggetLangPayload != null) {
                                nuggetLangPayload.putAll(languagePayload)
                            } else {
                                nugget?.languages?.put(selectedLang, languagePayload)
                            }
                        }
                        // Runs even when the fetch failed. setSurveyDataInView then leaves
                        // through onBackPress if no sections or payload questions exist.
                        setSurveyDataInView(selectedLang)
                    }
                    // The result arrives through the listener below, and either outcome ends in
                    // onPayload.
                    repository.fetchNuggetPayload(
                        nuggetId,
                        selectedLang,
                        context,
                        object : OnboardingManager.PayloadListener {
                            override fun onNuggetFetchFailure() = onPayload(null)
                            override fun onNuggetPayloadSuccess(dataSnapshot: HashMap<*, *>) =
                                onPayload(dataSnapshot as HashMap<String, Any>)
                        }
                    )
                }
            }
        }
    }

    /**
     * The intent carries only the flag; the language map, nugget and saved choice travel through
     * the static LanguageSelectionHolder. onActivityResult reads the chosen language from the
     * "selectedLangId" extra.
     */
    private fun openLanguageSelection(sr: SurveyNewView, it: View) {
        val intent = Intent(sr.context, LanguageSelectionActivity::class.java)
        intent.putExtra("isFromSurvey", true)
        sr.nugget?.let {
            LanguageSelectionView.LanguageSelectionHolder.setLanguageListMap(it.surveyLanguages)
        }
        sr.nugget?.let {
            LanguageSelectionView.LanguageSelectionHolder.setNugget(it)
        }
        LanguageSelectionView.LanguageSelectionHolder.setSavedSelectedLang(sr.nugget?.userSelectedLang)
        (sr.context as Activity).startActivityForResult(intent, 101)
    }

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )

    /**
     * Start analytics are recorded only for nuggets not already completed in their course.
     */
    private fun recordStartIfNeeded() {
        if (isStarted) {
            isStarted = false
            if (nugget != null && nugget?.isNuggetInCourseCompleted == false) {
                Helper.recordStartAnalytics(context, this.nugget)
            }
        }
    }

    /**
     * The map key is not used; each map-valued entry yields locale, name and order, and any
     * non-map value is skipped.
     */
    private fun setLanguageList(sectionsMaps: HashMap<String?, Any?>?) {
        if (sectionsMaps != null) {
            for ((key, value) in sectionsMaps) {
                val languageSelection = LanguageSelection()
                if (value is HashMap<*, *>) {
                    val valueHashMap = value as java.util.HashMap<String, Any?>
                    languageSelection.locale = KtExtension.getString(valueHashMap, "locale")
                    languageSelection.name = KtExtension.getString(valueHashMap, "name")
                    languageSelection.order = KtExtension.getLong(valueHashMap, "order")
                    languageList.add(languageSelection)
                }
            }
        }
    }

    private fun setRecyclerView(sectionId: String) {
        isConditionSelected = false
        try {
            // A failure here, including a context that is not an Activity, is swallowed so section
            // loading continues.
            Config.dismissKeyboard(context as Activity)
        } catch (ignored: Exception) {
        }
        // sectionsMap must already be built by setSurveyDataInView, and the id is looked up there.
        currentSectionMap = sectionsMap!![sectionId]
        currentSectionId = HashMapUtils.getStringFromMap(currentSectionMap, "sectionId")
        // This value picks goToNextSection's branch: another section id walks on, "submit" or null
        // ends the survey.
        nextSectionId = HashMapUtils.getStringFromMap(currentSectionMap, "nextSectionID")
        sectionName = HashMapUtils.getStringFromMap(currentSectionMap, "sectionName")
        nextSection = HashMapUtils.getStringFromMap(currentSectionMap, "nextSection")
        nuggetDetailResponse?.nuggetId = nugget!!.key
        nuggetDetailResponse?.completed = false
        setDefaultSectionId()
        if (currentSectionMap != null) {
            questionItems = currentSectionMap?.get("questions") as ArrayList<QuestionItem>?
        }
        setPagerAdapter()
    }

    fun setSurveyDataInView(selectedLangId: String?) {

        Log.d("selectedLangId", selectedLangId.toString())

        if (nugget?.languages != null) {
            // Casts the same map rather than copying it, so payloads merged by selectLanguage are
            // seen here.
            nugget?.surveyLanguages = nugget?.languages as HashMap<String, Any>
        }
        if (nugget != null) {
            // Title and sections are replaced only for a non-empty id whose entry is a map holding
            // a "sections" map; otherwise the nugget keeps its earlier values.
            if (!selectedLangId.isNullOrEmpty() && !nugget!!.surveyLanguages.isEmpty()) {
                if (nugget!!.surveyLanguages.containsKey(selectedLangId)) {
                    val selectLang = nugget!!.surveyLanguages[selectedLangId]
                    if (selectLang is HashMap<*,*>) {
                        val availabilityData= selectLang as HashMap<String, Any>
                        if (availabilityData != null && !availabilityData.isEmpty()
                            && availabilityData["sections"] is HashMap<*, *>) {
                            nugget!!.name = KtExtension.getString(availabilityData, "title")
                            nugget!!.sections= availabilityData["sections"] as HashMap<String, Any>?
                        }
                    }
                }
            }
            if (!nugget!!.surveyLanguages.isEmpty() && nugget!!.surveyLanguages.containsKey(
                    selectedLangId
                )
            ) {
                // Records the nugget's userSelectedLang rather than the argument; after a fallback
                // in selectLanguage the two can differ.
                nuggetDetailResponse?.languageSelected = nugget!!.userSelectedLang
            }
            if (nugget!!.surveyLanguages.size > 0) {
                setLanguageList(nugget!!.surveyLanguages)
            }
            val initSection = nugget!!.initSection
            val showStart = nugget!!.showStart
            // Only a Boolean true shows the start view; null or any other type hides it.
            if (showStart !is Boolean || !showStart) hideStartSuveyView() else {
                showStartSurveyView()
                setSurveyName(nugget!!.name)
            }
            // Three outcomes: sections plus initSection start the section flow, else payload
            // questions fill a single pager, else the view leaves.
            if (nugget!!.sections != null && initSection != null && !initSection.isEmpty()) {
                sectionsMap = SurveyHelper.getSectionsMap(nugget!!.sections)
                setRecyclerView(initSection)
            } else if (nugget!!.payload != null && nugget!!.payload.questions != null) {
                setPagerAdapter()
            } else {
                onBackPress()
            }
        }
    }

    /**
     * Submits the survey answers as a quiz response.
     */
    private fun submitResponse() {
        if (nugget != null) Helper.respondToQuiz(context, nugget, answerMapList, "general", null)
    }

    /**
     * Returns the preference key "userLanguage", not the language stored under it.
     */
    fun getKN_USR_LANG(): String {
        return userLanguageKey
    }

    private val userLanguageKey = "userLanguage"

    @SuppressLint("SourceLockedOrientationActivity")
    fun initialize(
        nugget: Nugget,
        activity: Activity?,
        isConsumed: Boolean,
        shouldShowMicroNote: Boolean,
        nuggetDetailResponseListener: NuggetView.NuggetDetailResponseListener?,
    ) {
        this.nugget = nugget
        this.activity = activity
        this.nuggetDetailListener = nuggetDetailResponseListener
        this.consumed = isConsumed
        this.showMicroNote = shouldShowMicroNote
        // activity must be non-null here; the screen is locked to portrait.
        activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        this.setBackgroundColor(Color.parseColor("#FFFFFF"))
        var languageToBeSelected = nugget.defaultLanguage
        val userPreferredLanguage = SharePrefUtils.getString(
            context, "Knownuggets", userLanguageKey, ""
        )
        // Precedence is userSelectedLang, then the stored preference, then defaultLanguage: with
        // no user choice and a stored "hin", "hin" wins.
        if (nugget.userSelectedLang != null && nugget.userSelectedLang?.isNotEmpty() == true) {
            languageToBeSelected = nugget.userSelectedLang
            Log.d("defaultLang", "$languageToBeSelected from userSelectedLang")
        } else if (!userPreferredLanguage.isNullOrEmpty()) {
            languageToBeSelected = userPreferredLanguage
            Log.d("defaultLang", "$languageToBeSelected from userPreferredLanguage")
        }
        // Written back so the language picker, onActivityResult and the onboarding "lang" extra
        // all see the same choice.
        nugget.userSelectedLang = languageToBeSelected
        if (isFromOB) {
            rlSurveyBg?.visibility = View.GONE
            // This requires defaultLanguage to be non-null when neither other source supplied a
            // language.
            selectLanguage(languageToBeSelected!!)
        } else {
            setSurveyDataInView(languageToBeSelected!!)
        }

        // Start analytics run only for unconsumed nuggets, and only when isStarted was set.
        if (!isConsumed) {
            recordStartIfNeeded()
        }
    }

    override
    fun goToNextSection(onAuto: Boolean) {
        if (isFromOB) {
            val anon = Intent()
            // Onboarding skips submission entirely: the answers leave as a pattern with result
            // code 101 and the activity finishes.
            anon.putExtra("pattern", buildPattern())
            anon.putExtra("lang", nugget?.userSelectedLang)
            (context as Activity).setResult(101, anon)
            (context as Activity).finish()
        } else if (nextSectionId != null && !nextSectionId.equals(
                "submit",
                ignoreCase = true
            )
        ) {
            // Each section id is kept once even when revisited; concatenating with "" turns a null
            // id into the string "null".
            if (!previousSectionId.contains("" + currentSectionId)) {
                previousSectionId.add("" + currentSectionId)
            }
            setRecyclerView(nextSectionId!!)
        } else {
            try {
                val activity = context as Activity
                // Nothing is submitted while the activity is already finishing.
                if (!activity.isFinishing) {
                    submitResponse()

                    nugget?.key?.let {
                        BlockingNuggetFbHelper.removeConsumedBlockingNuggets(
                            context,
                            it
                        )
                    }


                    // The dialogs differ only in text: offline users are told their data will sync
                    // later.
                    Helper.recordConsumptionEventWithoutSession(context, nugget)
                    if (!NetworkUtils.isConnected(context)) {
                        AlertDialog.Builder(context).setTitle("Survey submitted successfully")
                            .setMessage("Your data will be synced automatically when device comes online.")
                            .setCancelable(false)
                            .setPositiveButton(
                                android.R.string.ok
                            ) { dialog, which ->
                                showGamificationAndExit()
                                // setResponse reports to the listener only on the first of these
                                // onBackPress calls; later ones only ask the activity to go back.
                                onBackPress()
                            }
                            .setOnCancelListener {
                                showGamificationAndExit()
                                onBackPress()
                            }
                            .show()
                    } else {
                        AlertDialog.Builder(context).setTitle("Survey")
                            .setMessage("You have completed.").setCancelable(false)
                            .setPositiveButton(
                                android.R.string.ok
                            ) { dialog, which ->
                                showGamificationAndExit()
                                onBackPress()
                            }
                            .setOnCancelListener {
                                showGamificationAndExit()
                                onBackPress()
                            }
                            .show()
                    }
                }
            } catch (e: Exception) {
                // Any exception, such as a context that is not an Activity, is printed and
                // swallowed, leaving the survey open.
                e.printStackTrace()
            }
        }
    }

    override fun showSurveyPager() {
        super.showSurveyPager()
        // The back button goes through onBackPress, so the responses are delivered before leaving.
        ivBackButton?.let {
            it.visibility = View.VISIBLE
            it.setOnClickListener { this.onBackButtonClicked(this, it) }
        }

        if (languageList.size > 1) {
            languageLayout?.visibility = View.VISIBLE
            languageLayout?.setOnClickListener {
                this.openLanguageSelection(this, it)
            }
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        // Results without "selectedLangId" are ignored. The request and result codes are not
        // checked. selectLanguage fetches the chosen language's payload first when the nugget
        // lacks its sections.
        if (data.getStringExtra("selectedLangId") != null) {
            val strSelectedLangId = data.getStringExtra("selectedLangId") as String
            nugget?.userSelectedLang = strSelectedLangId
            this.selectLanguage(strSelectedLangId)
        }
    }

    /**
     * Delivers the responses, then asks the Activity given to initialize to go back; onBackPressed
     * below only delivers them.
     */
    override fun onBackPress() {
        setResponse()
        activity?.onBackPressed()
    }

    override fun onBackPressed() {
        setResponse()
    }

    fun setResponse() {
        // The responses gathered by SurveyCardView are attached at each call, even after the
        // listener has been dropped.
        nuggetDetailResponse?.surveyResponses = super.mSurveyResponse
        if (nuggetDetailListener != null) {
            nuggetDetailListener?.onSurveyResponse(nuggetDetailResponse)
            nuggetDetailListener = null
        }
    }

    private fun onBackButtonClicked(sr: SurveyNewView, it: View) {
        sr.onBackPress()
    }

    private fun buildPattern(): String {
        var pattern = "-"
        // Every response's map must be non-null: ratings add "value", others add
        // "selectedPosition", so a rating of 4 followed by choice 2 gives "-42".
        for (response in super.mSurveyResponse) {
            if (response.type == "rating") {
                val map = response.response as HashMap<String, Any>?
                pattern += map!!["value"]
            } else {
                val selectedAnswer = response.response as HashMap<String, Any>?
                pattern += selectedAnswer!!["selectedPosition"]
            }
        }
        return pattern
    }

    private fun showGamificationAndExit() {
        // Shows the popup and leaves only for unconsumed nuggets with micro notes on; otherwise it
        // does nothing and the caller's own onBackPress does the leaving.
        if (showMicroNote && !consumed) {
            GamificationPopupUtils.showGamificationAlert(
                context,
                nugget,
                "toast",
                "for answering the poll",
                "submitted",
            ) { noOp() }
            onBackPress()
        }
    }

    /**
     * Empty callback for the popup, which needs no follow-up action.
     */
    private fun noOp() {

    }
}
