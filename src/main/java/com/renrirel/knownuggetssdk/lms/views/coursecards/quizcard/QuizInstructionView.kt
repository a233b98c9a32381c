/*
 * Shows a quiz's instruction screen: the title, the description, the attempts left, the pass
 * percentage and the time limit, all read from a card's HashMap. Every constructor calls init,
 * which inflates the layout, binds the child views and sends start-button clicks to a registered
 * listener. setInstructionView reads the card keys, works out the displayed values and writes each
 * one to two text views. It uses the attempted count that setStartButtonClickListener stores, so
 * that setter must run first or the count stays 0.
 */
package com.renrirel.knownuggetssdk.lms.views.coursecards.quizcard

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.AppResources.drawable
import com.renrirel.knownuggetssdk.AppResources.id
import com.renrirel.knownuggetssdk.AppResources.layout
import com.renrirel.knownuggetssdk.AppResources.string
import com.renrirel.knownuggetssdk.utils.TimeUtils

class QuizInstructionView : RelativeLayout, View.OnClickListener {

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
     * Card values cached by setInstructionView. A missing key or a value of the wrong type falls
     * back to these defaults.
     */
    private var mAttempts: Long? = 0L
    private var mTitle: String? = ""
    private var mDescription: String? = ""
    private var mInstruction: String? = ""
    private var mIsTimer: Boolean? = false
    private var mPassMark: Long? = 0L
    /**
     * Set only through setStartButtonClickListener, and subtracted from mAttempts to get the
     * attempts left.
     */
    private var mAttempted: Long? = 0L

    private var mTvQuizTitle: TextView? = null
    private var mIvTimeLimit: ImageView? = null
    private var mTvTimeLimit: TextView? = null
    private var mIvAttempt: ImageView? = null
    private var mTvAttempt: TextView? = null
    private var mIvPass: ImageView? = null
    private var mTvPassPercent: TextView? = null
    private var mTvDescription: TextView? = null
    private var mTvStartQuiz: TextView? = null

    /**
     * Second set of labels that get the longer HTML-formatted wording of the same values.
     */
    private var mTvAttemptsLeft: TextView? = null
    private var mTvTimeLimitLeft: TextView? = null
    private var mTvPassPercentLimit: TextView? = null

    private fun init(context: Context?, attrs: AttributeSet?) {
        // With attachToRoot true the layout's children are added to this view, so the returned
        // view is this layout and child lookups run against it.
        val view: View =
            LayoutInflater.from(context).inflate(layout.lms_quiz_instruction_view, this, true)
        initView(view)
    }

    private fun initView(view: View?) {
        mTvQuizTitle = view?.findViewById(AppResources.id.tvQuizTitle)
        mIvTimeLimit = view?.findViewById(AppResources.id.ivTimeLimit)
        mTvTimeLimit = view?.findViewById(AppResources.id.tvTimeLimit)
        mTvAttempt = view?.findViewById(AppResources.id.tvAttempt)
        mIvAttempt = view?.findViewById(AppResources.id.ivAttempt)
        mIvPass = view?.findViewById(AppResources.id.ivPass)
        mTvPassPercent = view?.findViewById(AppResources.id.tvPassPercent)
        mTvDescription = view?.findViewById(AppResources.id.tvDescription)
        mTvStartQuiz = view?.findViewById(AppResources.id.tvStartQuiz)
        mTvAttemptsLeft = view?.findViewById(AppResources.id.tvAttemptsLeft)
        mTvTimeLimitLeft = view?.findViewById(AppResources.id.tvTimeLimitLeft)
        mTvPassPercentLimit = view?.findViewById(AppResources.id.tvPassPercentLimit)
        // Only the start button is wired to onClick.
        mTvStartQuiz?.setOnClickListener(this)
    }

    /**
     * Follows "payload" to "questions" and returns that list's size. A missing map, a missing list
     * or the wrong type at any step gives 0.
     */
    private fun getTotalQuestionsSize(cardData: HashMap<String, Any>?): Int {
        val size: Int? = cardData?.get("payload")?.let { payload ->
            (payload as? HashMap<*, *>)?.let { payloadMap ->
                (payloadMap["questions"] as? ArrayList<*>)?.size
            }
        }

        return size ?: 0
    }

    // Sums the "timeInSec" values of all questions in the payload
    private fun getTotalQuizTime(cardData: HashMap<String, Any>?): Long {
        var totalTime = 0L
        cardData?.get("payload")?.let { payload ->
            val questionList = (payload as? HashMap<*, *>)?.let { payloadMap ->
                payloadMap["questions"] as? ArrayList<*>
            }
            if (questionList != null) {
                // Only non-null Long values are added, so an Int or missing "timeInSec" adds
                // nothing. For example, times 30L, 45L and a missing one give 75.
                for (i in questionList.indices) {
                    if ((questionList[i] as HashMap<*, *>)["timeInSec"] != null && (questionList[i] as HashMap<*, *>)["timeInSec"] is Long) {
                        val time = (questionList[i] as HashMap<*, *>)["timeInSec"] as Long
                        totalTime += time
                    }
                }
            }
        }
        return totalTime
    }

    override fun onClick(v: View?) {
        // Clicks with a null view or any id other than tvStartQuiz are ignored, and nothing
        // happens if no listener has been set.
        if (v != null) {
            when (v.id) {
                AppResources.id.tvStartQuiz -> {
                    mClickListener?.onStartButtonClicked()
                }
            }
        }

    }

    fun setInstructionView(mCardData: HashMap<String, Any>?) {
        // The safe cast plus elvis turns a missing or non-Long "attempts" into 0, which the code
        // below treats as unlimited.
        mAttempts = mCardData?.get("attempts") as? Long ?: 0
        mDescription = mCardData?.get("description") as? String ?: ""
        mInstruction = mCardData?.get("instruction") as? String ?: ""
        mIsTimer = mCardData?.get("isTimer") as? Boolean ?: false
        mPassMark = mCardData?.get("passMark") as? Long ?: 0
        mTitle = mCardData?.get("title") as? String ?: ""
        mTvQuizTitle?.text = mTitle

        // The description view is hidden only when both texts are empty. Otherwise the instruction
        // and the description are joined by a newline, even if one of them is empty.
        if (TextUtils.isEmpty(mInstruction) && TextUtils.isEmpty(mDescription)) {
            mTvDescription?.visibility = GONE
        } else {
            mTvDescription?.visibility = VISIBLE
            mTvDescription?.text = "$mInstruction\n$mDescription"
        }

        // A positive attempts value means a finite limit. For example, 3 attempts with 1 attempted
        // leaves 2, shown as "2 attempts left". If 0 or fewer remain, neither text branch runs, so
        // the labels keep their earlier text while the finite icon is still set.
        if (mAttempts != null && mAttempts!! > 0) {
            val attemptsLeft = mAttempts!! - mAttempted!!
            if (attemptsLeft == 1L) {
                mTvAttempt?.text = context.getString(string.final_attempt)
                mTvAttemptsLeft?.text = Html.fromHtml("Final attempt")
            } else if (attemptsLeft > 1) {
                mTvAttempt?.text = "$attemptsLeft ${context.getString(string.attempts_left)}"
                mTvAttemptsLeft?.text = Html.fromHtml("<b><u>$attemptsLeft</b></u> attempts left")
            }
            mIvAttempt?.background = context.resources.getDrawable(drawable.lms_ic_attempt_finite)

        } else {
            mTvAttempt?.text = context.getString(string.unlimited_attempts)
            mIvAttempt?.background = context.resources.getDrawable(drawable.lms_ic_infinite)
            mTvAttemptsLeft?.text = Html.fromHtml("<b><u>Unlimited</b></u> attempts left")
        }

        // Any pass mark from 0 up is shown. A negative pass mark leaves both pass labels
        // unchanged.
        if (mPassMark != null && mPassMark!! > -1) {
            val passPercentage: Int
            val totalQuestions = getTotalQuestionsSize(mCardData)
            if (totalQuestions == 0) {
                passPercentage = 0
            } else {
                // The pass mark is divided by the question count and toInt truncates the result.
                // For example, 3 of 4 questions gives 75, and 2 of 3 gives 66.
                passPercentage = ((mPassMark!!.toDouble() / totalQuestions) * 100).toInt()
            }
            mTvPassPercent?.text = "$passPercentage % ${context.resources.getString(string.lms_to_pass)}"
            mTvPassPercentLimit?.text = Html.fromHtml("You must have an overall score of <b><u>$passPercentage%</b></u> ${context.resources.getString(string.lms_to_pass)}")
        }

        // The time limit appears only when isTimer is true and the question times add up to more
        // than zero. The sum is recomputed on each use below.
        if (mIsTimer != null && mIsTimer!! && getTotalQuizTime(mCardData) != 0L) {
            mTvTimeLimit?.text = TimeUtils.convertSecToMin(getTotalQuizTime(mCardData))
            mIvTimeLimit?.background =
                context.resources.getDrawable(drawable.lms_quiz_ic_time_limit)
            mTvTimeLimitLeft?.text =
                Html.fromHtml("<b><u>${TimeUtils.convertSecToMin(getTotalQuizTime(mCardData))}</b></u> time limit")
        } else {
            mTvTimeLimit?.text = context.resources.getString(string.lms_no_time_limit)
            mIvTimeLimit?.background =
                context.resources.getDrawable(drawable.lms_quiz_ic_no_time_limit)
            mTvTimeLimitLeft?.text = context.resources.getString(string.lms_no_time_limit)
        }
    }

    interface StartButtonClickListener {
        fun onStartButtonClicked()
    }

    /**
     * Stays null until setStartButtonClickListener is called, so earlier clicks do nothing.
     */
    private var mClickListener: StartButtonClickListener? = null
    /**
     * Stores the listener and the number of attempts already made. Call it before
     * setInstructionView so the attempts-left text counts those attempts.
     */
    fun setStartButtonClickListener(
        startButtonClickListener: StartButtonClickListener,
        attempted: Long
    ) {
        mClickListener = startButtonClickListener
        mAttempted = attempted
    }
}
