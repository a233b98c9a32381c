/*
 * Loads the stored attempt count when card data arrives, then shows the instruction page, which
 * overlay mode skips. Each start randomizes the payload and resets the question index and score.
 * For each question the options view is built twice: first for input, then in validate mode on
 * submit, reusing the same child view so the user's choice stays visible. The submit button
 * toggles between submitting and advancing through answerShown, and the attempt is saved and the
 * result page shown after the last question. Retry goes back through the instruction page.
 */
package com.renrirel.knownuggetssdk.lms.views.coursecards.quizcard

import android.content.Context
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.lms.analytics.LMSAnalyticsHelper
import com.renrirel.knownuggetssdk.lms.views.coursecards.BaseCardView
import com.renrirel.knownuggetssdk.lms.views.coursecards.DragDropCardView
import com.renrirel.knownuggetssdk.lms.views.coursecards.MatchTheFollowingCardView
import com.renrirel.knownuggetssdk.lms.views.coursecards.MultiChoiceCardView
import com.renrirel.knownuggetssdk.lms.views.coursecards.model.QuizDragNMatchModel
import com.renrirel.knownuggetssdk.modelClasses.lmsCallback.LMSCourseAnalytics

/**
 * Quiz card: the instruction page, then one question at a time (each answer is stored, checked
 * and shown with the correct answer before Next), then the result page. The card counts as
 * consumed once the quiz is passed or the last attempt is used.
 */
class QuizCardView(
    context: Context?,
    journeyId: String?,
    courseId: String?,
    moduleId: String?,
    shareId: String?,
    sessionId: String?
) : BaseCardView(context) {

    private var quizInstructionView: QuizInstructionView? = null
    private var quizResultView: QuizResultView? = null
    private var quizContainer: LinearLayout? = null
    private var pbTimer: ProgressBar? = null
    private var tvQuestionNo: TextView? = null
    private var tvQuestion: TextView? = null
    private var flOptions: FrameLayout? = null
    private var bSubmit: Button? = null

    /**
     * When set, showInstructions goes straight to startQuiz without showing the instruction page.
     */
    private var isOverlay = false
    /**
     * Allowed attempts; 0 means unlimited, since finishQuiz then reports -1 remaining and a failed
     * quiz is never consumed.
     */
    private var attempts = 0L
    private var attempted = 0L
    /**
     * Compared with the raw count of correct scored questions, not a percentage; with passMark 3,
     * a score of 3 out of 5 passes.
     */
    private var passMark = 0L
    private var isTimer = false
    private var quizData: Map<String, Any?> = HashMap()
    /**
     * Set by each startQuiz, then used to remap analytics answers and saved with the attempt.
     */
    private var randomMap: RandomMap? = null
    private var questions: List<Map<String, Any?>> = ArrayList()
    private var questionIndex = 0
    private var score = 0
    private var answer: Any? = null
    /**
     * False while the user is answering and true once the correct answer is on screen; it decides
     * what the submit button does next.
     */
    private var answerShown = false
    private var timer: CountDownTimer? = null
    /**
     * These hold the view built for the current question, so the validate pass can reuse it; the
     * validate pass needs a non-validate build for the same question to have run first.
     */
    private var multiChoiceView: MultiChoiceCardView? = null
    private var matchView: MatchTheFollowingCardView? = null
    private var dragDropView: DragDropCardView? = null

    init {
        val v = LayoutInflater.from(context).inflate(AppResources.layout.lms_quiz_card_view, this, true)
        initBaseView(v)
        quizInstructionView = v.findViewById(AppResources.id.quizInstructionView)
        quizResultView = v.findViewById(AppResources.id.quiz_result_view)
        quizContainer = v.findViewById(AppResources.id.quizContainer)
        pbTimer = v.findViewById(AppResources.id.quizTimerPb)
        tvQuestionNo = v.findViewById(AppResources.id.tvQuestionNo)
        tvQuestion = v.findViewById(AppResources.id.tvQuestion)
        flOptions = v.findViewById(AppResources.id.quizFrameLayout)
        bSubmit = v.findViewById(AppResources.id.bSubmit)
        bSubmit?.setOnClickListener { onSubmitClicked() }
        setIds(courseId, journeyId, moduleId, shareId, sessionId)
    }

    fun setIsOverlay(isOverlay: Boolean) {
        this.isOverlay = isOverlay
    }

    /**
     * Progress is stored under "journey/share/course" or, without a journey, "course/share", the
     * same id QuizResultView reads it back with.
     */
    private fun responseId(): String {
        // For example, journey j, share s and course c give "j/s/c"; with an empty or null journey
        // the id is "c/s".
        return if (mJourneyId.isNullOrEmpty()) "$mCourseId/$mLmsShareId" else "$mJourneyId/$mLmsShareId/$mCourseId"
    }

    override fun setCardData(cardData: HashMap<String, Any>) {
        super.setCardData(cardData)
        // Only Long values are read; a missing value or any other type becomes 0.
        attempts = cardData["attempts"] as? Long ?: 0L
        passMark = cardData["passMark"] as? Long ?: 0L
        isTimer = cardData["isTimer"] as? Boolean ?: false
        // A card without stored progress fails the task, which leaves attempted at 0.
        QuizFbHelper.getQuizResponse(context, responseId(), mModuleId, mCardId)?.continueWith { task ->
            if (!task.isFaulted && !task.isCancelled) {
                attempted = task.result?.get("attempted") as? Long ?: 0L
            }
            // post moves the UI change onto the view's message queue, whatever thread the
            // continuation runs on. If getQuizResponse returns null, this path shows nothing.
            post { showInstructions() }
            null
        }
    }

    /**
     * Hides the result and question areas first, because retry returns here from the result page.
     */
    private fun showInstructions() {
        quizResultView?.visibility = GONE
        quizContainer?.visibility = GONE
        if (isOverlay) {
            startQuiz()
            return
        }
        quizInstructionView?.visibility = VISIBLE
        quizInstructionView?.setStartButtonClickListener(object : QuizInstructionView.StartButtonClickListener {
            override fun onStartButtonClicked() {
                startQuiz()
            }
        }, attempted)
        quizInstructionView?.setInstructionView(mCardData)
    }

    private fun startQuiz() {
        // Randomized again on every start, so a retry can get a different order; a null card data
        // map is treated as empty.
        val randomized = QuizRandomizer().randomizeQuizPayload(mCardData ?: HashMap())
        quizData = randomized.first
        randomMap = randomized.second
        questions = ((quizData["payload"] as? Map<*, *>)?.get("questions") as? List<Map<String, Any?>>) ?: ArrayList()
        questionIndex = 0
        score = 0
        quizInstructionView?.visibility = GONE
        quizContainer?.visibility = VISIBLE
        // Card navigation stays hidden until onOkClicked on the result page shows it again.
        mNextPrevButtonListener?.hideNextPrevButton()
        showQuestion()
    }

    private fun showQuestion() {
        val question = questions[questionIndex]
        // The answer is cleared and submit disabled, so only an option listener can enable
        // submitting.
        answer = null
        answerShown = false
        // Shown as a 1-based position; for example, index 0 of 5 questions reads "1/5".
        tvQuestionNo?.text = "${questionIndex + 1}/${questions.size}"
        tvQuestion?.text = question["text"] as? String ?: ""
        bSubmit?.setText(AppResources.string.submit)
        bSubmit?.isEnabled = false
        buildOptions(question, false)

        // Only the url of the first audio entry is used.
        val audioUrl = ((question["audio"] as? List<*>)?.firstOrNull() as? Map<*, *>)?.get("url") as? String
        if (audioUrl != null) {
            // With narration, the timer starts once the audio starts playing.
            cvAudioPlayView?.visibility = VISIBLE
            cvAudioPlayView?.audioUrl = audioUrl
            cvAudioPlayView?.isAutoPlay = true
            cvAudioPlayView?.publish(QuizCardViewAudioNarrationCallback(isTimer, this, question as HashMap<*, *>))
        } else {
            cvAudioPlayView?.visibility = GONE
            startTimer(question as HashMap<*, *>, isTimer)
        }
    }

    /**
     * Fills the option area for the question type; with validate set, the same view shows the
     * correct answer next to the user's one.
     */
    private fun buildOptions(question: Map<String, Any?>, validate: Boolean) {
        flOptions?.removeAllViews()
        when (question["type"]) {
            "match" -> {
                // In validate mode the match view from the input pass is reused and its existing
                // model rebuilt, so the user's pairs stay in place.
                val view = if (validate) matchView!! else MatchTheFollowingCardView(context).also {
                    it.generateQuizMatchModel(question["options"] as? HashMap<*, *> ?: HashMap<String, Any>())
                    it.updateListener = object : MatchTheFollowingCardView.UpdateListener {
                        override fun onItemUpdated(destinationList: List<QuizDragNMatchModel>, allMatched: Boolean) {
                            answer = pairs(destinationList)
                            // Submit is enabled only when all items are matched, whereas
                            // drag-and-drop needs just one placed item.
                            bSubmit?.isEnabled = allMatched
                        }

                        override fun onTouch(onStart: Boolean) {
                            // Stops the scrolling parent from taking the touch while an item is
                            // being dragged.
                            quizContainer?.requestDisallowInterceptTouchEvent(onStart)
                        }
                    }
                }
                matchView = view
                view.isValidate = validate
                view.generateQuizMatchModelExisting()
                view.build()
                flOptions?.addView(view)
            }

            "dragndrop" -> {
                val view = if (validate) dragDropView!! else DragDropCardView(context).also {
                    it.generateQuizDragNDropModel(question["options"] as? HashMap<*, *> ?: HashMap<String, Any>())
                    it.updateListener = object : DragDropCardView.UpdateListener {
                        override fun onItemUpdated(destinationList: ArrayList<QuizDragNMatchModel>) {
                            answer = pairs(destinationList)
                            bSubmit?.isEnabled = destinationList.any { d -> d.sourceValue != null }
                        }
                    }
                }
                dragDropView = view
                view.isValidate = validate
                view.generateQuizDragNDropModelExisting()
                view.build()
                flOptions?.addView(view)
            }

            else -> {
                val view = if (validate) multiChoiceView!! else MultiChoiceCardView(context).also {
                    it.mListOptions = (question["options"] as? List<*>)?.map { o -> o.toString() }
                }
                multiChoiceView = view
                // The answer string is split on commas and trimmed; for example, "1, 3" becomes
                // ["1", "3"].
                view.answerList = (question["answer"] as? String ?: "").split(",").map { it.trim() }.toTypedArray()
                view.isValidate = validate
                view.generateQuizMultiTypeModel()
                // Only "checkbox" is multi-select; any other or missing type is single-select.
                val type = if (question["type"] == "checkbox") MultiChoiceCardView.QuestionType.MULTI_SELECT
                else MultiChoiceCardView.QuestionType.SINGLE_SELECT
                view.buildView(type, type == MultiChoiceCardView.QuestionType.MULTI_SELECT) { selected ->
                    val ids = selected.map { it.id.toString() }
                    // Multi-select stores a list of ids; single-select stores the first id, or
                    // null if nothing is selected.
                    answer = if (type == MultiChoiceCardView.QuestionType.MULTI_SELECT) ArrayList(ids) else ids.firstOrNull()
                    bSubmit?.isEnabled = ids.isNotEmpty()
                }
                flOptions?.addView(view)
            }
        }
    }

    /**
     * Destination id to the id of the source dropped on it.
     */
    private fun pairs(destinationList: List<QuizDragNMatchModel>): HashMap<String, String> {
        val map = HashMap<String, String>()
        // Destinations with no dropped source are left out of the map.
        destinationList.forEach { d -> d.sourceValue?.let { map[d.id] = it.id } }
        return map
    }

    /**
     * A String must equal the answer exactly. A List is compared as a set with the comma-split
     * answer, so ["3","1"] matches "1,3". A Map is correct when every destination id equals its
     * source id and the pair count equals the number of options with both "source" and "dest". A
     * null answer is wrong.
     */
    private fun isCorrect(question: Map<String, Any?>, response: Any?): Boolean {
        return when (response) {
            is String -> response == question["answer"]
            is List<*> -> response.map { it.toString() }.toSet() ==
                    (question["answer"] as? String ?: "").split(",").map { it.trim() }.toSet()
            is Map<*, *> -> response.isNotEmpty() && response.all { it.key == it.value } &&
                    response.size == (question["options"] as? Map<*, *>)?.values?.count { v ->
                (v as? Map<*, *>)?.let { it.containsKey("source") && it.containsKey("dest") } == true
            }
            else -> false
        }
    }

    fun startTimer(map: HashMap<*, *>, shouldStartTimer: Boolean) {
        // Any running countdown is cancelled first, so moving between questions never leaves two
        // timers running.
        timer?.cancel()
        val seconds = map["timeInSec"] as? Long ?: 0L
        // With the timer off, or a timeInSec that is missing, not a Long, or not positive, the bar
        // is hidden and no timer runs.
        if (!shouldStartTimer || seconds <= 0L) {
            pbTimer?.visibility = GONE
            return
        }
        pbTimer?.visibility = VISIBLE
        pbTimer?.max = seconds.toInt()
        pbTimer?.progress = seconds.toInt()
        timer = object : CountDownTimer(seconds * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Shows whole seconds left; for example, 29400 ms remaining shows 29.
                pbTimer?.progress = (millisUntilFinished / 1000).toInt()
            }

            // Time up submits whatever is selected, possibly nothing.
            override fun onFinish() {
                pbTimer?.progress = 0
                // The guard skips the auto-submit if the answer is already shown.
                if (!answerShown) submitAnswer()
            }
        }.start()
    }

    /**
     * Before submitting this submits; after that it moves to the next question, or finishes the
     * quiz after the last one.
     */
    private fun onSubmitClicked() {
        if (!answerShown) {
            submitAnswer()
        } else if (questionIndex < questions.size - 1) {
            questionIndex++
            showQuestion()
        } else {
            finishQuiz()
        }
    }

    private fun submitAnswer() {
        // The timer and narration are stopped so neither can act on the question after it is
        // answered.
        timer?.cancel()
        cvAudioPlayView?.stopPlaying()
        val question = questions[questionIndex]
        // A question counts unless isScored is explicitly false; a missing flag counts as scored.
        if (question["isScored"] != false && isCorrect(question, answer)) score++
        QuizFbHelper.setQuizAnswersInQuizResponse(context, responseId(), mModuleId, mCardId, questionIndex, answer)
        val analyticsMap = hashMapOf<String, Any?>("question" to questionIndex, "response" to answer)
        // With a randomMap the map goes through remapAnswerForAnalytics; otherwise it is sent as
        // is.
        val remapped = randomMap?.let { QuizRandomizer().remapAnswerForAnalytics(analyticsMap, it) } ?: analyticsMap
        // The attempt number sent is attempted + 1, because attempted is only increased in
        // finishQuiz.
        LMSAnalyticsHelper.raiseQuizAnalytics(
            context, mJourneyId, mCourseId, mModuleId, mCardId, mLmsShareId, mLMSSessionId,
            remapped as HashMap<String, Any>, attempted + 1
        )
        answerShown = true
        buildOptions(question, true)
        bSubmit?.isEnabled = true
        bSubmit?.setText(AppResources.string.next)
    }

    private fun finishQuiz() {
        // Increased before saving and before the remaining count, so it includes the attempt just
        // finished.
        attempted++
        val isPass = score >= passMark
        // The score is saved as text; for example, 3 correct of 5 gives "3/5".
        QuizFbHelper.setAttempted(context, responseId(), mModuleId, mCardId, attempted, randomMap, "$score/${questions.size}")
        // For example, 3 allowed attempts after the third attempt give 0 remaining, so a failed
        // quiz is consumed anyway.
        val attemptsRemaining = if (attempts > 0) attempts - attempted else -1L
        if (isPass || attemptsRemaining == 0L) {
            if (!isPass) {
                // Set only when the last allowed attempt fails.
                LMSCourseAnalytics.getInstance().courseFailed = true
            }
            checkAndConsumeCard(true)
        }
        quizContainer?.visibility = GONE
        quizResultView?.visibility = VISIBLE
        quizResultView?.renderQuizResultWebView(
            mCardData as HashMap<String, Any?>?, mJourneyId, mCourseId, mModuleId, mLmsShareId,
            attemptsRemaining, isPass, object : QuizResultView.OnQuizResultListener {
                override fun onOkClicked() {
                    mNextPrevButtonListener?.showNextPrevButton()
                    mCardConsumptionListener?.moveToNextCard()
                }

                override fun onRetryClicked() {
                    // The retry passes through the instructions again, and startQuiz there
                    // randomizes anew.
                    showInstructions()
                }
            }, false
        )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling stops onFinish from submitting an answer after the view leaves the window.
        timer?.cancel()
    }
}
