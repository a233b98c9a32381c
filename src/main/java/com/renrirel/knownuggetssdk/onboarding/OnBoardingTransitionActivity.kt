/*
 * Runs an onboarding chain inside one screen, driven by callbacks from an OnboardingManager that
 * this activity listens to. An alias from the launch intent is resolved to a nugget id, then saved
 * progress for that id is fetched, then the nugget itself is fetched. A nugget with no stored
 * pointer is opened as a survey or as a course view, based on the id's type. A survey result is
 * saved as progress, and its pointer then selects the next alias from the nugget's pattern map, so
 * the loop starts again. The companion flag onBoardingOnLive is shared by all instances and
 * controls back navigation and resume behaviour.
 */
package com.renrirel.knownuggetssdk.onboarding

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.databinding.DataBindingUtil
import databinding.ActivityOnboardingTransitionBinding
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.activities.nugget.NuggetActivity
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.LMSCourseListView
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.modelClasses.NuggetId
import com.renrirel.knownuggetssdk.utils.NetworkUtils

class OnBoardingTransitionActivity : Activity(), OnboardingManager.OnboardingListener {

    /**
     * Companion members are shared by every instance of this activity, so they outlive any one
     * screen.
     */
    companion object {
        val ONBOARDINGALIASKEY = "ONBOARDINGALIASKEY"
        /**
         * Supplied from outside and only passed through to the course detail view.
         */
        var LMSCourseViewCallBack: KnowNuggetsSDK.LMSCourseViewCallBack? = null

        /**
         * @param context context
         * @param aliasID aliasID of the onboarding nugget
         * @return intent with extra = content of OnBoarding key
         */
        fun getActivity(context: Context, aliasID: String): Intent {
            // The alias travels as a string extra, which readAliasFromIntent reads back under the
            // same key.
            val intent = Intent(context, OnBoardingTransitionActivity::class.java)
            intent.putExtra(ONBOARDINGALIASKEY, aliasID)
            return intent
        }
        /**
         * While this is true, back presses are ignored. When it is false on resume, the activity
         * finishes.
         */
        var onBoardingOnLive = false


        /**
         * Only forwarded to the course detail view. It does not gate onBackPressed here.
         */
        @JvmStatic
        var lockBackButton = false

        /**
         * Called 500 ms after an error is shown, which re-enables the back button.
         */
        private fun releaseLock() {
            onBoardingOnLive = false
        }

        private fun onDelayElapsed() {
        }

        /**
         * Retry re-runs the whole start sequence, so it re-reads the alias and re-checks the
         * network.
         */
        private fun onRetryClicked(activity: OnBoardingTransitionActivity, view: View) {
            activity.startTransition()
        }
    }

    private val transitionHelper = OnboardingManager()

    lateinit var binding: ActivityOnboardingTransitionBinding
    private val delayMillis = 2000L
    lateinit var handler: Handler
    /**
     * Request codes that onActivityResult uses to tell a returning survey from a returning course
     * view.
     */
    private val surveyRequestCode = 101
    private val courseRequestCode = 102

    private var aliasId: String? = null
    private var pattern: String? = null
    private var lang: String? = null
    private var hasStatus = false

    lateinit var nuggetData: Nugget
    lateinit var mNuggetId: NuggetId
    /**
     * The progress pointer. When it is non-null, a fetched nugget is matched against its pattern
     * map instead of being opened.
     */
    private var pointerId: String? = null
    private var dateTime: String? = null
    private val patternKey = "pattern"
    private val langKey = "lang"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_onboarding_transition
        )
        startTransition()
    }
    fun startTransition() {
        readAliasFromIntent()
        scheduleTransition()
        // Set before any loading starts, so back presses are blocked during the first request.
        onBoardingOnLive = true
        if (NetworkUtils.isNetworkConnected(this)) {
            // A missing alias starts no request, but the progress view is still shown.
            aliasId?.let { loadByAlias(it) }
            showTransitionView()
        } else {
            showError()
        }
    }
    override fun onResume() {
        super.onResume()
        // Covers returning after the flag was cleared, either by onDestroy of another instance or
        // by releaseLock after an error.
        if (!onBoardingOnLive) {
            finish()
        }
    }
    private fun scheduleTransition() {
        handler = Handler(Looper.getMainLooper())
        handler.postDelayed({ onDelayElapsed() }, delayMillis)
    }
    private fun readAliasFromIntent() {
        aliasId = intent.getStringExtra(ONBOARDINGALIASKEY)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A survey result is always processed, whatever its result code. A course view that does
        // not return RESULT_OK closes this screen.
        if (requestCode == surveyRequestCode) {
            readResultExtras(data)
        } else if (requestCode == courseRequestCode && resultCode != RESULT_OK) {
            finish()
        }
    }
    private fun readResultExtras(data: Intent?) {
        pattern = if (data != null && data.hasExtra(patternKey)) {
            data.getStringExtra(patternKey)
        } else {
            null
        }
        // An absent lang extra gives a non-null default, while an absent pattern gives null, which
        // ends the flow below.
        lang = if (data != null && data.hasExtra(langKey)) {
            data.getStringExtra(langKey)
        } else {
            ""
        }

        // Progress is saved only when a pattern was returned and the nugget id is known.

        if (pattern != null && this::mNuggetId.isInitialized) {
            // saveProgress reports back through onProgressSaved, which uses the returned pattern
            // as the new pointer.
            transitionHelper.saveProgress(mNuggetId, this, pattern!!, lang, this)
        } else {
            finish()
        }
    }
    /**
     * The second step of the chain: the id is kept for routing and for saving, then its progress
     * is requested.
     */
    override fun onNuggetIdFetched(nuggetID: NuggetId) {
        mNuggetId = nuggetID
        transitionHelper.fetchOnboardingProgress(nuggetID, this, this)
    }
    override fun onNuggetFetched(nugget: Nugget) {
        nugget.sharedID = dateTime
        nuggetData = nugget
        // A stored pointer means the user has already advanced, so the next alias is derived
        // instead of opening this nugget.
        if (pointerId != null) {
            matchPattern(nugget)
        } else {
            routeNugget(nugget)
        }
    }
    override fun onProgressSaved(dt: String) {
        dateTime = dt
        pointerId = pattern
        matchPattern(nuggetData)
    }
    /**
     * Each value replaces the current one only when it is non-null. Any status at all marks the
     * course view as having one.
     */
    override fun onProgressFetched(pointerID: String?, dt: String?, lang: String?, status: String?) {
        pointerId = pointerID

        if (dt != null) dateTime = dt
        if (lang != null) this.lang = lang
        if (status != null) hasStatus = true

        transitionHelper.fetchNugget(mNuggetId,this,this)
    }
    override fun onNuggetFetchFailure() {
        showError()
    }
    /**
     * Looks for the pattern key whose list contains the pointer. If several lists contain it, the
     * last key seen wins, and that key is resolved as the next alias.
     */
    private fun matchPattern(nugget: Nugget) {
        var newPattern = ""
        for (entry in nugget.pattern.entries) {
            if ((entry.value as List<String>).contains(pointerId)) {
                newPattern = entry.key
            }
        }
        loadByAlias(newPattern)
    }
    private fun loadByAlias(alias: String) {
        transitionHelper.resolveAlias(alias, this, this)
    }
    private fun buildLaunchParams(nugget: Nugget): HashMap<String, Any> {
        val launchParams = HashMap<String, Any>()
        launchParams["defaultLanguage"] = nugget.defaultLanguage
        launchParams["languages"] = nugget.languages
        launchParams["languageEnabled"] = nugget.isLanguageEnabled
        launchParams["classificationType"] = nugget.type
        launchParams["subType"] = nugget.subType
        launchParams["shareId"] = nugget.sharedID
        launchParams["totalCount"] = nugget.totalCount
        launchParams["key"] = nugget.key
        launchParams["feedCreatedAt"] = nugget.createdAt
        launchParams["courses"] = nugget.courses
        // A null lang is sent as a blank string.
        launchParams["lang"] = lang ?: ""
        return launchParams
    }
    private fun routeNugget(nugget: Nugget) {
        // Types other than "survey" and "courses" open nothing, and the transition view stays up.
        when {
            (mNuggetId.type == "survey") -> openSurvey(nugget)
            (mNuggetId.type == "courses") -> openCourses(nugget)
        }
    }

    private fun openSurvey(nugget: Nugget) {
        val intent = Intent(this, NuggetActivity::class.java)
        // The classification is overwritten before launch, so NuggetActivity receives this value
        // and not the fetched one.
        nugget.classificationType = "general"
        intent.putExtra("nugget", nugget)
        intent.putExtra("is_from_OB", true)
        startActivityForResult(intent, surveyRequestCode)
    }
    private fun openCourses(nugget: Nugget) {
        val launchParams: HashMap<String, Any> = buildLaunchParams(nugget)
        LMSCourseListView.launchCourseDetailView(
            this,
            launchParams,
            hasStatus,
            aliasId ?: "",
            lockBackButton,
            LMSCourseViewCallBack,
            null,
            false,
            true
        )
    }
    /**
     * Clearing the shared flag here affects any other live instance on its next resume.
     */
    override fun onDestroy() {
        onBoardingOnLive = false
        super.onDestroy()
    }
    override fun onBackPressed() {
        if (!onBoardingOnLive) {
            super.onBackPressed()
        }
    }
    //Helper Functions
    private fun showTransitionView() {
        binding.message.visibility = View.GONE
        binding.retryButton.visibility = View.GONE
        binding.progress.visibility = View.VISIBLE
        binding.title.text = resources.getString(R.string.kn_ob_transition)
        binding.image.setImageResource(R.drawable.kn_ob_transition_ig_n)
    }
    private fun showError() {
        binding.message.visibility = View.VISIBLE
        binding.retryButton.visibility = View.VISIBLE
        binding.progress.visibility = View.GONE
        binding.retryButton.setOnClickListener { v ->
            onRetryClicked(this, v)
        }
        // Shows a server-error message when a connection exists, and the no-internet message
        // otherwise.
        if (NetworkUtils.isConnected(this)) {
            binding.message.text = resources.getString(R.string.kn_ob_error)
            binding.title.text = resources.getString(R.string.kn_ob_error_title)
            binding.image.setImageResource(R.drawable.kn_ob_error)
        } else {
            binding.title.text = resources.getString(R.string.no_internet_connection)
            binding.message.text = resources.getString(R.string.kn_ob_check_internet)
            binding.image.setImageResource(R.drawable.kn_ob_no_internet_img)
        }
        // Release the back button lock after a short delay so the user can navigate back
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({ releaseLock() }, 500)
    }
}
