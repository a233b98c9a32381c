/*
 * Handles OK on a gamification popup for a quiz view: inside a playlist it moves to the entry
 * after the quiz's position and finishes the host activity, otherwise it runs the quiz view's back
 * handling.
 */
package com.renrirel.knownuggetssdk.views.quiz;

import android.app.Activity;

import com.renrirel.knownuggetssdk.activities.PlaylistActivity;
import com.renrirel.knownuggetssdk.utils.GamificationPopupUtils;

class QuizViewConsumedPopupListener implements GamificationPopupUtils.GamificationPopupListener {
    QuizView quizView;

    @Override
    public void onOkClicked() {
        if (QuizView.isInPlayList(quizView)){
            PlaylistActivity.instance.navigateTo(QuizView.getPlaylistPosition(quizView) +1, true, false);
            ((Activity)quizView.getContext()).finish();
        }else {
            quizView.onBackPressed();
        }
    }
}
