/*
 * Shows the card that appears after a lesson, course or journey finishes. It picks the success or
 * failure image and text, and then offers either a Done/return button, or a next button with an
 * optional four-second countdown that moves on by itself. The host calls setIsLastModule first and
 * then setViewForJourney. The second call reads mIsLastModule and ends in setCompose, which builds
 * the buttons from both settings. The single countdown is kept in mLaunchTimer so that a click or
 * detaching the view can cancel it. Both navigation choices go out through the listener.
 */
package com.renrirel.knownuggetssdk.lms.views.CourseCompletion

import state.BaseNuggetActivity
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.CountDownTimer
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.AppResources.color
import com.renrirel.knownuggetssdk.AppResources.drawable
import com.renrirel.knownuggetssdk.AppResources.id
import com.renrirel.knownuggetssdk.AppResources.layout
import com.renrirel.knownuggetssdk.AppResources.string
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.kncomponents.compose.KnCompose
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.LMSCourseFBHelper
import com.renrirel.knownuggetssdk.lms.views.coursecards.BaseCardView
import com.renrirel.knownuggetssdk.modelClasses.lmsCallback.LMSCourseAnalytics
import com.renrirel.knownuggetssdk.views.blockingNuggets.BlockingNuggetView
import kotlinx.coroutines.flow.MutableStateFlow

class CourseCompletionView : BaseCardView, OnClickListener {
    var tvCompletionMessage: TextView? = null
    var tvCongrats: TextView? = null
    var tvNextLesson: TextView? = null
    var tvReturnToCourse: TextView? = null
    var ivCong: ImageView? = null
    var composeNextLessonButton: ComposeView? = null
    var composeNextTimerText: ComposeView? = null
    /**
     * This is null or empty when there is no next course. When it equals LOCKEDCOURSE, setCompose
     * shows only the Done button.
     */
    private var mLMSJourneyNextCourseID: String? = null
    /**
     * Set by setIsLastModule when lmsShowHeader is on, or by setViewForJourney for a journey's
     * last module. It is passed to the listener on return.
     */
    var isJourneyCompleted: Boolean = false
    private var mIsJourney = false
    /**
     * Defaults to true, so setViewForJourney behaves as if this is the last module unless
     * setIsLastModule(false) ran before it.
     */
    private var mIsLastModule = true
    var mNextClicked = false
    val LOCKEDCOURSE = "lockedCourse"
    /**
     * Only the timer from the latest setCompose is kept here. Cancelling it stops onFinish from
     * auto-advancing.
     */
    var mLaunchTimer: CountDownTimer? = null

    constructor(context: Context?) : super(context) {
        init(context, null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context?, attrs: AttributeSet?) {
        val view = LayoutInflater.from(context).inflate(layout.lms_course_completion_view, this, true)
        initView(view)
    }

    /**
     * The host context must be an Activity, because it is cast to set portrait orientation. Both
     * text buttons route to onClick.
     */
    private fun initView(view: View) {
        tvCompletionMessage = view.findViewById(AppResources.id.tvSuccessMessage)
        tvNextLesson = view.findViewById(AppResources.id.tvNextLesson)
        tvReturnToCourse = view.findViewById(AppResources.id.tvReturnToCourse)
        ivCong = view.findViewById(AppResources.id.ivCong)
        composeNextLessonButton = view.findViewById(AppResources.id.composeButton)
        composeNextTimerText = view.findViewById(AppResources.id.composeText)
        tvCongrats = view.findViewById(AppResources.id.tvCongrats)
        tvNextLesson?.setOnClickListener(this)
        tvReturnToCourse?.setOnClickListener(this)
        (context as Activity).requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        LMSCourseFBHelper.setListenerForLMSCount(context)
    }

    /**
     * Three cases. A last module with the image loader ready shows only Done. Otherwise an
     * unlocked next item gets a next button, plus a countdown unless auto-start is blocked. A
     * locked item shows Done. The final check can still collapse the first two cases to Done.
     */
    private fun setCompose() {
        if (KnowNuggetsSDK.imageLoaderReady && mIsLastModule) {
            tvReturnToCourse?.visibility = VISIBLE
            tvReturnToCourse?.text = context.resources.getString(string.done)
            composeNextTimerText?.visibility = View.GONE
            composeNextLessonButton?.visibility = View.GONE
        } else {
            if (mLMSJourneyNextCourseID != LOCKEDCOURSE) {
                // The flag lives on the shared activity instance. onNextLessonClicked sets it, so
                // later cards with a next course ID skip the countdown.
                if (!BaseNuggetActivity.instance.isAutoStartBlocked) {
                    val timerText = MutableStateFlow("4...")
                    // Counts down and opens the next lesson automatically when it ends
                    val timer = object : CountDownTimer(4000, 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            Log.d("timer", (millisUntilFinished / 1000).toString())
                            timerText.value = "${millisUntilFinished / 1000}..."
                        }

                        override fun onFinish() {
                            // Auto-advance fires only if the card is still visible when the
                            // countdown ends.
                            if (visibility == VISIBLE) {
                                onNextLessonClicked()
                            }
                        }
                    }
                    mLaunchTimer = timer
                    timer.start()
                    composeNextTimerText?.visibility = VISIBLE
                    // mIsLastModule is false here unless the image loader was not ready. In that
                    // case the label says "course".
                    val timerLabel = if (mIsLastModule) "Starting next course in " else "Starting next lesson in "
                    composeNextTimerText?.setContent {
                        KnCompose.StyledText(
                            timerLabel,
                            timerText.collectAsState().value
                        )
                    }
                }else{
                    composeNextTimerText?.visibility = View.GONE
                }
                val buttonText = if (mIsLastModule) {
                    "Next Course"
                } else {
                    "Next Lesson"
                }
                // The button cancels the timer before advancing, so onFinish cannot call
                // onNextLessonClicked a second time.
                composeNextLessonButton?.setContent {
                    KnCompose.Button(buttonText, {
                        mLaunchTimer?.cancel()
                        onNextLessonClicked()
                    })
                }
            } else {
                tvReturnToCourse?.visibility = VISIBLE
                tvReturnToCourse?.text = context.resources.getString(string.done)
                composeNextTimerText?.visibility = View.GONE
                composeNextLessonButton?.visibility = View.GONE
            }
        }
        // Forces the Done-only state in two cases. The first is a completed journey with no next
        // course. The second is a non-journey last module. Both also need completionCount() to be
        // at most 1 or the blocking-feed flag set. Example: a standalone last module with
        // completionCount() of 1 cancels any running countdown and hides the next controls.
        if ((mLMSJourneyNextCourseID.isNullOrEmpty() && isJourneyCompleted && (BaseNuggetActivity.instance.completionCount() <= 1 || BlockingNuggetView.isFromBlockingFeed)) || ((mIsJourney.not() && mIsLastModule && (BaseNuggetActivity.instance.completionCount() <= 1||BlockingNuggetView.isFromBlockingFeed)))
        ) {
            mLaunchTimer?.cancel()
            tvReturnToCourse?.visibility = VISIBLE
            tvReturnToCourse?.text = context.resources.getString(string.done)
            composeNextTimerText?.visibility = View.GONE
            composeNextLessonButton?.visibility = View.GONE
            // The blocking-feed flag is cleared only once a last module reaches this state, so
            // earlier lessons still see it.
            if(mIsLastModule){
                BlockingNuggetView.isFromBlockingFeed = false
            }
        }
    }

    /**
     * The next course ID, which may be null or empty, is handed to the listener. A non-empty ID
     * blocks auto-start on the shared activity first.
     */
    internal fun onNextLessonClicked() {
        if (!mLMSJourneyNextCourseID.isNullOrEmpty()) {
            BaseNuggetActivity.instance.setAutoStartBlocked(true)
        }
        mCourseCompletionViewListener?.onNextCourseButtonClicked(mLMSJourneyNextCourseID)
    }

    private fun onReturnToCourseClicked() {
        mCourseCompletionViewListener?.onReturnToCourseClicked(isJourneyCompleted)
    }

    /**
     * Sets only texts, images and the return button's look. Next-button visibility is left for
     * setCompose, reached through setViewForJourney.
     */
    fun setIsLastModule(lastModule: Boolean) {
        mIsLastModule = lastModule
        if (lastModule) {
            tvNextLesson?.visibility = View.GONE
            tvReturnToCourse?.setBackgroundResource(drawable.lms_start_btn_bg)
            tvReturnToCourse?.setTextColor(resources.getColor(color.colorWhite))
            tvCompletionMessage?.text = context.resources.getString(string.lms_successfully_course)
            // The return button shows here only when the image loader is ready, matching the first
            // branch of setCompose.
            if (KnowNuggetsSDK.imageLoaderReady) {
                tvReturnToCourse?.visibility = VISIBLE
            } else {
                tvReturnToCourse?.visibility = GONE
            }
            // With lmsShowHeader on, the button reads Done and the state counts as a completed
            // journey for the return callback.
            tvReturnToCourse?.text = if (KnowNuggetsSDK.lmsShowHeader) context.resources.getString(string.done) else "Return to Course Overview"
            ivCong?.setImageDrawable(AppCompatResources.getDrawable(context, drawable.ic_lms_course_success))
            if (KnowNuggetsSDK.lmsShowHeader) {
                isJourneyCompleted = true
            }
            // A failed course replaces the success image, message and title set above, even though
            // the success values were already applied.
            if (LMSCourseAnalytics.getInstance().courseFailed) {
                ivCong?.setImageDrawable(
                    AppCompatResources.getDrawable(
                        context, drawable.ic_lms_course_failed
                    )
                )
                tvCompletionMessage?.text = context.resources.getString(string.lms_failed_course)
                tvCongrats?.text = context.resources.getString(string.lms_failed_title)
            }
        } else {
            tvReturnToCourse?.setBackgroundResource(drawable.lms_course_overview_bg)
            tvCompletionMessage?.text = context.resources.getString(string.lms_successfully_lesson)
            ivCong?.setImageDrawable(AppCompatResources.getDrawable(context, drawable.ic_lms_lesson_success))
        }
    }

    /**
     * Always ends by calling setCompose, so it must run once to build the next or Done controls.
     * Journey handling applies only to the last module.
     */
    fun setViewForJourney(isJourney: Boolean, lmsJourneyNextCourseID: String?) {
        mIsJourney = isJourney
        if (isJourney && mIsLastModule ) {
            if (KnowNuggetsSDK.imageLoaderReady) {
                tvReturnToCourse?.visibility = VISIBLE
            } else {
                tvReturnToCourse?.visibility = GONE
            }
            tvReturnToCourse?.text = context.resources.getString(string.lms_return_to_overview)
            // Any non-empty ID marks the journey completed and is kept for the next-course
            // callback. The locked sentinel also hides the next controls at once.
            if (!lmsJourneyNextCourseID.isNullOrEmpty()) {
                isJourneyCompleted = true
                mLMSJourneyNextCourseID = lmsJourneyNextCourseID
                if (lmsJourneyNextCourseID == LOCKEDCOURSE) {
                    tvNextLesson?.visibility = View.GONE
                    composeNextLessonButton?.visibility = View.GONE
                }
            } else {
                isJourneyCompleted = true
                tvCompletionMessage?.text = context.resources.getString(string.lms_successfully_lj)
                ivCong?.setImageDrawable(AppCompatResources.getDrawable(context, drawable.ic_lms_journey_success))
                if (KnowNuggetsSDK.lmsShowHeader) {
                    tvReturnToCourse?.text = context.resources.getString(string.done)
                }
            }
        }
        setCompose()
    }

    /**
     * The countdown is cancelled before advancing by hand, so the next callback runs only once.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            AppResources.id.tvNextLesson -> {
                mLaunchTimer?.cancel()
                onNextLessonClicked()
            }

            AppResources.id.tvReturnToCourse -> onReturnToCourseClicked()
        }
    }


    /**
     * Stops a pending countdown, so onFinish cannot fire for a card that has left the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mLaunchTimer?.cancel()
    }
}
