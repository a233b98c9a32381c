/*
 * Renders a survey course card whose questions are grouped into sections and shown one per page in
 * a ViewPager that cannot be swiped, with a start/completion screen laid over it. setCardData
 * passes the card payload to setSections, which builds sectionsMap and opens the initial section
 * through setViewPager. From then on the SurveyPageAdapter drives the view through the listener
 * callbacks. Proceeding saves answers page by page into answerMapList and mSurveyResponse; on a
 * section's last page it validates and calls goToNextSection, which picks the next section from
 * branch choices, the multi-select queue or the section default. When the route reaches "submit",
 * answers go to analytics, the card is consumed and the completed screen shows, while
 * previousSectionId keeps the route for going back.
 */
package com.renrirel.knownuggetssdk.lms.views.coursecards

import android.app.Activity
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getString
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getHashMap
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.appbar.AppBarLayout
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.HashMapUtils
import com.renrirel.knownuggetssdk.customViews.DialogHelper
import com.renrirel.knownuggetssdk.lms.analytics.LMSAnalyticsHelper
import com.renrirel.knownuggetssdk.lms.views.customviews.AudioPlayProgressView
import com.renrirel.knownuggetssdk.modelClasses.QuestionItem
import com.renrirel.knownuggetssdk.modelClasses.nuggetDetail.SurveyResponse
import com.renrirel.knownuggetssdk.utils.Config
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension
import com.renrirel.knownuggetssdk.views.survey.SurveyHelper
import com.renrirel.knownuggetssdk.views.survey.SurveyPageAdapter
import java.util.PriorityQueue

/**
 * Acts as its own page listener: the adapter built in setPagerAdapter receives this view, so every
 * answer, branch choice and page move comes back through the override methods below.
 */
open class SurveyCardView : BaseCardView, SurveyPageAdapter.SurveyItemSelectionListener {

    private var FavArea: RelativeLayout? = null
    private var FavButton: ImageView? = null
    private var adapter: SurveyPageAdapter? = null

    private var appBarLayout: AppBarLayout? = null
    private var audio_player: AudioPlayProgressView? = null

    private var authorText: TextView? = null
    private var bookmarkCount: TextView? = null
    private var commentArea: RelativeLayout? = null
    private var commentButton: ImageView? = null
    private var commentCount: TextView? = null

    var currentSectionId: String? = null
    /**
     * Raw map of the section on screen, set by setViewPager; checkNextSection and
     * setDefaultSectionId read its "nextSectionID".
     */
    protected var currentSectionMap: HashMap<String, Any>? = null
    /**
     * Fallback target used when a branching question gives no usable section; holds either a key
     * of sectionsMap or "submit".
     */
    private var defaultNextSectionId: String? = null
    /**
     * Cleared on each section load; once a conditional MCQ or rating has set nextSectionId, later
     * questions without conditions in the same section leave that choice in place.
     */
    var isConditionSelected = false
    var isInPlayList: Boolean = false
        private set
    protected var ivBackButton: ImageView? = null
    protected var languageLayout: LinearLayout? = null
    private var likeArea: RelativeLayout? = null
    private var likeNumber: TextView? = null
    private var likeThumb: ImageView? = null
    /**
     * Routing mode read from the section: null or "submit" ends the survey, "next" follows
     * nextSectionID, and any other value is taken as a section key.
     */
    var nextSection: String? = null
    /**
     * Section that goToNextSection opens next; null or "submit" ends the survey.
     */
    var nextSectionId: String? = null
    private var notesArea: RelativeLayout? = null

    private var playListPos = 0
    var questionItems: ArrayList<QuestionItem>? = null

    protected var rlSurveyBg: RelativeLayout? = null
    var sectionName: String? = null
    /**
     * Sections by key, built once per card in setSections; setDefaultSectionId and
     * checkNextSection require it to be non-null.
     */
    var sectionsMap: HashMap<String, HashMap<String, Any>>? = null

    /**
     * Get if the survey has been completed process
     */
    private var surveyCompleted = false
    private var surveyList: ViewPager? = null
    private var activity: Activity? = null

    /**
     * Stack of sections already left, pushed in goToNextSection and popped in onPreviousClicked;
     * an id is added only if not already present.
     */
    var previousSectionId= ArrayList<String>()
    /**
     * One entry per (sectionID, question index) holding the response value; setAnswerMap replaces
     * older entries, onAnswered reads them back, and submitResponse sends the list to analytics.
     */
    var answerMapList= ArrayList<HashMap<String, Any?>>()

    /**
     * Typed responses keyed by questionId "sectionId-index", kept alongside answerMapList by
     * setSurveyResponse.
     */
    var mSurveyResponse= ArrayList<SurveyResponse>()
    /**
     * Section targets picked in multi-select questions; PriorityQueue returns them in natural
     * String order, not in the order they were picked, so "s1" leaves before "s3".
     */
    val sectionIdList: PriorityQueue<String> = PriorityQueue()

    var thumbnail: SimpleDraweeView? = null
    private var timestamp: TextView? = null
    private var tvBgDescription: TextView? = null
    private var tvBgTitle: TextView? = null
    private var tvStartSurvey: TextView? = null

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
     * Acts only in "next" mode and re-reads the section's nextSectionID as the default. If that id
     * is missing, empty or not in sectionsMap, both ids become "submit", overriding any target a
     * condition just set.
     */
    private fun checkNextSection() {
        if (!nextSection.equals("next", ignoreCase = true)) {
            return
        }
        defaultNextSectionId = HashMapUtils.getStringFromMap(currentSectionMap, "nextSectionID")
        if (defaultNextSectionId == null || defaultNextSectionId!!.isEmpty() || sectionsMap!![defaultNextSectionId] == null) {
            defaultNextSectionId = "submit"
            nextSectionId = "submit"
        }
    }

    /**
     * Returns false at the first question with no usable input: text must be non-blank after
     * trimming, mcq/mcq-image need an option index, mcq-multi at least one option, rating/nps a
     * rating. titleDescription always passes, and any other type always fails because its input
     * stays null.
     */
    private fun hasAllAnswered(questionItems: List<QuestionItem>): Boolean {
        for (i in questionItems.indices) {
            var userInput: String? = null
            if (questionItems[i].type.equals("text", ignoreCase = true)) {
                if (questionItems[i].userAnswer != null) {
                    userInput = questionItems[i].userAnswer!!.trim { it <= ' ' }
                }
            } else if (questionItems[i].type.equals("mcq", ignoreCase = true) || questionItems[i].type.equals(
                    "mcq-image",
                    ignoreCase = true
                )
            ) {
                userInput = questionItems[i].userOptionIndex
            } else if (questionItems[i].type.equals("mcq-multi", ignoreCase = true)) {
                if (questionItems[i].userOptions.size > 0) {
                    userInput = "present"
                }
            } else if (questionItems[i].type.equals(
                    "rating",
                    ignoreCase = true
                ) || questionItems[i].type.equals("nps", ignoreCase = true)
            ) {
                userInput = questionItems[i].userRating
            } else if (questionItems[i].type.equals(
                    "titleDescription",
                    ignoreCase = true
                )
            ) {
                userInput = "-"
            }
            if (userInput == null || userInput.isEmpty()) {
                return false
            }
        }
        return true
    }

    /**
     * Turns the zero-based option index into the one-based value stored and reported, e.g. "2"
     * becomes "3"; a non-numeric string throws NumberFormatException.
     */
    private fun incrementStringValue(value: String): String {
        return (value.toInt() + 1).toString()
    }

    /**
     * Same shift for each selected option of a multi-select, e.g. ["0","2"] becomes ["1","3"],
     * keeping the input order.
     */
    private fun incrementStringValueInArray(value: ArrayList<String>): ArrayList<String> {
        val arrayList = ArrayList<String>()
        for (num in value) {
            arrayList.add((num.toInt() + 1).toString())
        }
        return arrayList
    }

    /**
     * Inflates the card layout straight into this view, so the findViewById calls in initView
     * search this card's own children.
     */
    private fun init(context: Context?, attrs: AttributeSet?) {
        val inflate = LayoutInflater.from(context)
            .inflate(AppResources.layout.lms_survey_card, this, true)
        initView(inflate)
    }

    private fun initView(view: View) {
        initBaseView(view)
        notesArea = findViewById(AppResources.id.notesArea)
        commentArea = findViewById(AppResources.id.CommentsArea)
        FavArea = findViewById(AppResources.id.favArea)
        FavButton = findViewById(AppResources.id.favButton)
        commentButton = findViewById(AppResources.id.commentButton)
        likeArea = findViewById(AppResources.id.likeArea)
        likeThumb = findViewById(AppResources.id.likeThumb)
        likeNumber = findViewById(AppResources.id.likeNumber)
        authorText = findViewById(AppResources.id.authorText)
        timestamp = findViewById(AppResources.id.timeStamp)
        bookmarkCount = findViewById(AppResources.id.bookmarkCount)
        commentCount = findViewById(AppResources.id.commentCount)
        thumbnail = findViewById(AppResources.id.thumbnail)
        surveyList = findViewById(AppResources.id.surveyList)
        audio_player = findViewById(AppResources.id.audio_player)
        rlSurveyBg = findViewById(AppResources.id.rlSurveyBg)
        tvBgTitle = findViewById(AppResources.id.tvBgTitle)
        tvBgDescription = findViewById(AppResources.id.tvBgDescription)
        tvStartSurvey = findViewById(AppResources.id.tvStartSurvey)
        appBarLayout = findViewById(AppResources.id.appBarLayout)
        ivBackButton = findViewById(AppResources.id.iv_back_icon)
        languageLayout = findViewById(AppResources.id.languageLayout)
        // The same button starts the survey and, once setCompletedView has run, acts as "OK" that
        // asks the consumption listener for the next card.
        tvStartSurvey?.setOnClickListener {
            if (surveyCompleted) {
                if (mCardConsumptionListener != null) mCardConsumptionListener!!.moveToNextCard()
            } else {
                showSurveyPager()
                mNextPrevButtonListener?.hideNextPrevButton()
            }
        }
    }

    /**
     * Does nothing while no section has been loaded.
     */
    private fun onSubmitSurveyClicked(onAuto: Boolean, saveAnswer: Boolean) {
        if (questionItems != null)
            submitAnswers(questionItems!!, onAuto, saveAnswer)
    }

    private fun setAnswerMap(question: Int, response: Any?, sectionId: String) {
        val itemMap = HashMap<String, Any?>()
        itemMap["question"] = question
        itemMap["response"] = response
        itemMap["sectionID"] = sectionId
        // Removing the earlier entry for the same section and question first keeps one answer per
        // pair; the new one is appended at the end.
        answerMapList.removeAll { it["sectionID"] == sectionId && it["question"] as Int == question }
        answerMapList.add(itemMap)
    }

    /**
     * Also switches the meaning of tvStartSurvey and onBackPressed, both of which check
     * surveyCompleted.
     */
    private fun setCompletedView() {
        surveyCompleted = true
        audio_player?.visibility = GONE
        appBarLayout?.visibility = GONE
        surveyList?.visibility = GONE
        tvStartSurvey?.text = context.getString(AppResources.string.ok)
        tvBgTitle?.text = context.getString(AppResources.string.survey_submitted)
        tvBgDescription?.text = context.getString(AppResources.string.survey_submitted_msg)
        rlSurveyBg?.visibility = VISIBLE
    }

    fun setPagerAdapter(isPrevious: Boolean = false) {
        // Swiping is blocked; pages change only through the survey buttons.
        surveyList?.setOnTouchListener { _: View?, _: MotionEvent? -> true }
        surveyList?.offscreenPageLimit = 0
        // Uses the activity's supportFragmentManager, so the context must be an AppCompatActivity
        // or the cast throws.
        adapter = if (questionItems != null) {
            SurveyPageAdapter(
                (context as AppCompatActivity).supportFragmentManager,
                questionItems!!, this
            )
        } else {
            null
        }
        surveyList?.adapter = adapter
        // Going back into a section lands on its last question rather than its first.
        if (isPrevious) {
            surveyList?.currentItem = (questionItems?.size ?: 0) - 1
        }
    }

    private fun setSections() {
        setThumbnail()
        tvBgTitle?.text = mCardData?.let { it.getString("title", "") }
        // An already-consumed card opens straight on the completed screen, but the sections are
        // still built below.
        if (mCardConsumptionListener != null && mCardConsumptionListener!!.isCardConsumed()) {
            setCompletedView()
            mNextPrevButtonListener?.hideNextButton()
        }
        val payload = mCardData?.let { it.getHashMap("payload") } as HashMap<String, Any>
        val initSectionId = payload.getString("initSection")
        val sections = payload.getHashMap("sections")
        // Without both an initial section id and a sections map the survey cannot start, so the
        // exit path runs instead.
        if (sections != null && initSectionId != null && initSectionId.isNotEmpty()) {
            sectionsMap = SurveyHelper.getSectionsMap(sections)
            setViewPager(initSectionId)
        } else {
            onBackPress()
        }
        mNextPrevButtonListener?.hideNextButton()
    }

    private fun setSurveyResponse(
        questionIndex: Int,
        sectionId: String,
        type: String,
        response: Any?,
        questionItem: QuestionItem
    ) {
        val surveyResponse = SurveyResponse()
        surveyResponse.type = type
        surveyResponse.response = response
        // Example: question 0 in section "s2" gets the id "s2-0"; any earlier response with that
        // id is removed before the new one is added.
        surveyResponse.questionId = ("$sectionId-$questionIndex")
        surveyResponse.questionText = questionItem.text
        val responseToRemove = ArrayList<SurveyResponse>()

        mSurveyResponse.forEach {
            if (it.questionId.equals("$sectionId-$questionIndex")){
                responseToRemove.add(it)
            }
        }

        if (responseToRemove.isNotEmpty()){
            mSurveyResponse.removeAll(responseToRemove)
        }
            mSurveyResponse.add(surveyResponse)
    }

    private fun setViewPager(sectionId: String, isPrevious: Boolean = false) {
        // Reset so a branch chosen in the previous section cannot override this section's default.
        isConditionSelected = false
        // Keyboard dismissal is best effort; any failure, such as a non-Activity context, is
        // ignored.
        try {
            Config.dismissKeyboard(context as Activity)
        } catch (ignored: Exception) {
        }
        currentSectionMap = sectionsMap!![sectionId]
        // The section id comes from the section's own "sectionId" entry, not from the key used for
        // the lookup; answers and history are stored under it.
        currentSectionId = HashMapUtils.getStringFromMap(currentSectionMap, "sectionId")
        nextSectionId = HashMapUtils.getStringFromMap(currentSectionMap, "nextSectionID")
        sectionName = HashMapUtils.getStringFromMap(currentSectionMap, "sectionName")
        nextSection = HashMapUtils.getStringFromMap(currentSectionMap, "nextSection")
        // Runs after nextSection and nextSectionId are read, since it decides from them and may
        // replace both with "submit".
        setDefaultSectionId()
        currentSectionMap?.also {
            questionItems = it["questions"] as ArrayList<QuestionItem>?
        }
        surveyList?.removeAllViews()
        setPagerAdapter(isPrevious)
        surveyList?.setOnTouchListener { _: View?, _: MotionEvent? -> true }
    }

    private fun submitAnswers(
        questionItems: List<QuestionItem>,
        onAuto: Boolean,
        saveAnswer: Boolean
    ) {
        // Runs in two modes. With saveAnswer true it records whatever is answered so far and never
        // changes section. With saveAnswer false it checks the whole section with hasAllAnswered
        // before recording a text, choice or rating question and stops at the first gap with a
        // toast. Each branch calls goToNextSection only for the last index.
        for (i in questionItems.indices) {
            val responseMap = HashMap<String, Any?>()
            var responseType: String? = null
            var temp: CharSequence? = null
            if (questionItems[i].type.equals("text", ignoreCase = true)) {
                responseType = "single"
                temp = questionItems[i].userAnswer
            } else if (questionItems[i].type.equals("mcq", ignoreCase = true) || questionItems[i].type.equals(
                    "mcq-image",
                    ignoreCase = true
                )
            ) {
                // Example: option index "1" gives temp "2", stored both as selectedPosition and as
                // the answer map response.
                if (questionItems[i].userOptionIndex != null) {
                    responseType = "single"
                    temp = incrementStringValue(questionItems[i].userOptionIndex!!)
                    responseMap["selectedPosition"] = temp
                }
            } else if (questionItems[i].type.equals("mcq-multi", ignoreCase = true)) {
                responseType = "multiple"
            } else if ((questionItems[i].type.equals(
                    "rating",
                    ignoreCase = true
                ) || questionItems[i].type.equals("nps", ignoreCase = true))
                && questionItems[i].userRating != null
            ) {
                responseType = "single"
                temp = questionItems[i].userRating
            }
            // Single answers: the one-based index, text or rating goes to answerMapList, while
            // responseMap carries selectedPosition and any typed text as "value".
            if (responseType != null && responseType == "single" && temp != null && temp.isNotEmpty()) {
                if (!hasAllAnswered(questionItems) && !saveAnswer) {
                    showToast("All fields are mandatory")
                    return
                }
                if (questionItems[i].userAnswer != null && questionItems[i].userAnswer!!.isNotEmpty()) {
                    responseMap["value"] = questionItems[i].userAnswer as String?
                }
                setSurveyResponse(
                    i,
                    currentSectionId!!,
                    questionItems[i].type,
                    responseMap,
                    questionItems[i]
                )
                setAnswerMap(i, temp, currentSectionId!!)
                if (i == questionItems.size - 1 && !saveAnswer) {
                    goToNextSection(onAuto)
                }
            } else if (responseType != null && responseType == "multiple"
                && questionItems[i].userOptions?.isNotEmpty() == true
            ) {
                if (!hasAllAnswered(questionItems) && !saveAnswer) {
                    showToast("All fields are mandatory")
                    return
                }
                responseMap["value"] = questionItems[i].userAnswers
                setSurveyResponse(
                    i,
                    currentSectionId!!,
                    questionItems[i].type,
                    responseMap,
                    questionItems[i]
                )
                setAnswerMap(i, incrementStringValueInArray(questionItems[i].userOptions!!), currentSectionId!!)
                if (i == questionItems.size - 1 && !saveAnswer) {
                    goToNextSection(onAuto)
                }
            } else if (questionItems[i].type != null && questionItems[i].type == "titleDescription") {
                setSurveyResponse(i, currentSectionId!!, questionItems[i].type, "", questionItems[i])
                setAnswerMap(i, "", currentSectionId!!)
                if (i == questionItems.size - 1 && !saveAnswer) {
                    goToNextSection(onAuto)
                }
            } else {
                // Unanswered or unrecognised questions land here; when only saving they are
                // skipped, and on final submit a missing answer stops with the toast.
                if (!hasAllAnswered(questionItems) && !saveAnswer) {
                    showToast("All fields are mandatory")
                    return
                }
                if (i == questionItems.size - 1 && !saveAnswer) {
                    goToNextSection(onAuto)
                }
            }
        }
    }

    private fun submitResponse(){
        // Sends the whole of answerMapList, every section visited, together with the card key and
        // the course and session ids held by the base view.
        LMSAnalyticsHelper.raiseSurveyAnalytics(context, mJourneyId, mCourseId, mModuleId,
            mCardData?.let { it.getString("key") }, mLmsShareId, mLMSSessionId, answerMapList)
    }

    fun hideStartSuveyView() {
        showSurveyPager()
    }

    /**
     * A queued multi-select target wins over nextSectionId; each call takes one id from the queue,
     * so several picked sections are visited one per submit. Reaching null or "submit" with onAuto
     * true returns without sending or completing; with onAuto false it sends analytics, consumes
     * the card and shows the completed screen.
     */
    protected open fun goToNextSection(onAuto: Boolean) {
        if (sectionIdList.size > 0) {
            nextSectionId = sectionIdList.remove()
        }
        if (nextSectionId == null || nextSectionId!!.equals("submit", ignoreCase = true)) {
            if (!onAuto) {
                submitResponse()
                checkAndConsumeCard()
                setCompletedView()
            }
            return
        } else {
            // The current section is pushed before the switch so onPreviousClicked can return to
            // it.
            if (!previousSectionId.contains("$currentSectionId")){
                previousSectionId.add("$currentSectionId")
            }
            setViewPager(nextSectionId!!)
        }
    }

    protected open fun showSurveyPager() {
        surveyList?.visibility = VISIBLE
        rlSurveyBg?.visibility = GONE
    }

    /**
     * Lets a page restore its earlier answer: looks up the stored response for this index in the
     * current section, or null if none.
     */
    override fun onAnswered(position: Int): Any? {
        val mapToReturn = answerMapList.firstOrNull {
            it["sectionID"] != null && it["sectionID"] == currentSectionId && it["question"] as Int == position
        }
        return mapToReturn?.get("response")
    }

    open fun onBackPress() {
        onBackPressed()
    }

    /**
     * Before completion, leaving needs confirmation through the dialog; after completion the
     * activity is finished at once. Both paths finish only when the context is an Activity.
     */
    open fun onBackPressed() {
        if (!surveyCompleted) {
            DialogHelper.showDialog(
                context,
                context.getString(AppResources.string.survey_exit_title),
                context.getString(AppResources.string.survey_exit_message),
                object : DialogHelper.DialogCallback {
                    override fun onProceed() {
                        if (context is Activity) {
                            (context as Activity).finish()
                        }
                    }

                    override fun onCancelled() {}
                }
            )
        } else {
            if (context is Activity) {
                (context as Activity).finish()
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        audio_player?.stopPlaying()
    }

    /**
     * Looks up the branch for option index "1" under the key "-1". Selecting adds its target to
     * the queue; deselecting removes one copy, so a target shared by two selected options stays
     * queued until both are cleared.
     */
    override fun onMcqMultiSelected(condition: HashMap<String, Any>?, index: String?, isSelected: Boolean) {
        if (condition != null && index != null) {
            val sectionS = HashMapUtils.getStringFromMap(condition, "-$index")
            if (isSelected) {
                sectionS?.let { sectionIdList.add(it) }
            } else {
                sectionIdList.remove(sectionS)
            }
        }
    }

    /**
     * Example: with condition {"-0": "s4"} and index "0", nextSectionId becomes "s4". A missing,
     * empty or exactly "next" value falls back to defaultNextSectionId.
     */
    override fun onMcqSelected(condition: HashMap<String, Any>?, index: String?) {
        if (condition != null) {
            nextSectionId = HashMapUtils.getStringFromMap(condition, "-$index")
            isConditionSelected = true
            checkNextSection()
            if (nextSectionId == null || nextSectionId!!.isEmpty() || nextSectionId.equals("next")) {
                nextSectionId = defaultNextSectionId
            }
        } else if (!isConditionSelected) {
            nextSectionId = defaultNextSectionId
        }
    }

    override fun onPauseBase() {
        super.onPauseBase()
        audio_player?.pausePlaying()
    }

    /**
     * Previous is offered anywhere except the first page of the first section visited.
     */
    override fun onPreviousButtonCheck(position: Int): Boolean {
        return position > 0 || previousSectionId.size > 0
    }

    override fun onPreviousClicked(questionItem: QuestionItem) {
        audio_player?.stopPlaying()
        if (surveyList != null) {
            // Moves back one page within the section; only on the first page does it reopen the
            // section on top of the history stack.
            if (surveyList!!.currentItem - 1 > -1) {
                surveyList!!.currentItem = surveyList!!.currentItem - 1
            } else if (previousSectionId.size > 0) {
                try {
                    val newSectionId: String = previousSectionId.last()
                    // Runs only with more than one section in history and on API 24+; it drops the
                    // stored answers of the section being reopened, since last() here still equals
                    // newSectionId.
                    if (previousSectionId.size > 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        answerMapList.removeIf {
                                it["sectionID"] != null && it["sectionID"] == previousSectionId.last()
                            }
                    }
                    previousSectionId.removeAt(previousSectionId.size - 1)
                    setViewPager(newSectionId,true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Audio is paused when the move was automatic and stopped when the user pressed proceed. A
     * page that is not the last advances and saves without checks; the last page submits with
     * validation and routing. questionItems must be loaded.
     */
    override fun onProceedClicked(questionItem: QuestionItem, onAuto: Boolean) {
        if (onAuto) {
            audio_player?.pausePlaying()
        } else {
            audio_player?.stopPlaying()
        }
        if (surveyList != null) {
            if (surveyList!!.currentItem < questionItems!!.size - 1) {
                surveyList!!.currentItem = surveyList!!.currentItem + 1
                onSubmitSurveyClicked(onAuto, true)
            } else {
                onSubmitSurveyClicked(onAuto, false)
            }
        }
    }

    /**
     * Same routing as onMcqSelected with the rating as the key, e.g. rating "4" reads "-4".
     */
    override fun onRatingSelected(condition: HashMap<String, Any>?, rating: String?, isNPS: Boolean) {
        if (condition != null) {
            nextSectionId = HashMapUtils.getStringFromMap(condition, "-$rating")
            isConditionSelected = true
            checkNextSection()
            if (nextSectionId == null || nextSectionId!!.isEmpty() || nextSectionId.equals("next")) {
                nextSectionId = defaultNextSectionId
            }
        } else if (!isConditionSelected) {
            nextSectionId = defaultNextSectionId
        }
    }

    /**
     * Only the first audio entry is used, and only if it has a "url"; an entry without one leaves
     * the player as the previous question set it.
     */
    override fun onSurveyQuestionLoaded(questionItem: QuestionItem) {
        if (questionItem.audio != null) {
            val aMap = questionItem.audio!![0] as HashMap<String, Any>
            if (aMap.containsKey("url")) {
                audio_player?.visibility = VISIBLE
                audio_player?.audioUrl = aMap.getString("url")
                audio_player?.isAutoPlay = questionItem.isAutoPlayAudio
                audio_player?.publish(object : BaseCardView.AudioNarrateCallBack {
                    override fun onAudioEnded() {}
                    override fun onAudioStarted() {}
                })
            }
        } else {
            audio_player?.visibility = GONE
        }
    }

    /**
     * Entry point: the base class stores the card data first, since setSections reads mCardData.
     */
    override fun setCardData(cardData: HashMap<String, Any>) {
        super.setCardData(cardData)
        setSections()
    }

    /**
     * Example: with nextSection "s5", both ids become "s5" only if sectionsMap has "s5", otherwise
     * "submit". In "next" mode nextSectionId keeps the value read in setViewPager unless its
     * target is unknown.
     */
    fun setDefaultSectionId() {
        if (nextSection == null) {
            defaultNextSectionId = "submit"
            nextSectionId = "submit"
        } else if (nextSection.equals("submit", ignoreCase = true)) {
            defaultNextSectionId = "submit"
            nextSectionId = "submit"
        } else if (nextSection.equals("next", ignoreCase = true)) {
            defaultNextSectionId = HashMapUtils.getStringFromMap(currentSectionMap, "nextSectionID")
            if (sectionsMap!![defaultNextSectionId] == null) {
                defaultNextSectionId = "submit"
                nextSectionId = "submit"
            }
        } else if (sectionsMap!![nextSection] == null) {
            defaultNextSectionId = "submit"
            nextSectionId = "submit"
        } else {
            defaultNextSectionId = nextSection
            nextSectionId = defaultNextSectionId
        }
    }

    /**
     * Only an exactly empty string takes the drawable branch; a null, as when mCardData is unset,
     * goes to the progressive loader.
     */
    open fun setThumbnail() {
        val url = mCardData?.let { it.getString("miniThumbnail") }
        if (url != "") {
            ImageLoaderUtils.setProgressiveImageFitCenter(thumbnail, url)
        } else {
            ImageLoaderUtils.setImageFromDrawable(thumbnail)
        }
    }

    fun setSurveyName(name: String) {
        tvBgTitle?.text = name
    }

    /**
     * Reverses showSurveyPager and also hides the next button.
     */
    fun showStartSurveyView() {
        mNextPrevButtonListener?.hideNextButton()
        surveyList?.visibility = GONE
        rlSurveyBg?.visibility = VISIBLE
    }
}
