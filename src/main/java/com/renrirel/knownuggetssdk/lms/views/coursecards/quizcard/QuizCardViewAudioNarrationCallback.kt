/*
 * Relays audio narration events to a QuizCardView. When narration starts and the flag given at
 * construction is true, it starts the view's timer with the stored map. Narration ending does
 * nothing.
 */
package com.renrirel.knownuggetssdk.lms.views.coursecards.quizcard

import com.renrirel.knownuggetssdk.lms.views.coursecards.BaseCardView

class QuizCardViewAudioNarrationCallback(private val shouldStartTimer: Boolean,
private val view: QuizCardView,
private val map: HashMap<*, *>
) : BaseCardView.AudioNarrateCallBack {
    override fun onAudioStarted() {
        if (shouldStartTimer) {
            view.startTimer(map, shouldStartTimer)
        }
    }

    override fun onAudioEnded() {
        // Empty
    }
}
