/*
 * Turns the hotspot view's tap result into a quiz answer, reaching the quiz view through the
 * overlay runnable's image listener: a tap inside a hotspot submits "1", a tap outside submits
 * "0", both with the flag true.
 */
package com.renrirel.knownuggetssdk.views.quiz;

import callbacks.HotSpotCallback;

import android.util.Log;

class QuizViewHotSpotAnswerCallback implements HotSpotCallback {
    final QuizViewHotSpotOverlayRunnable runnable;
    QuizViewHotSpotAnswerCallback(QuizViewHotSpotOverlayRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onHotSpotClicked(boolean didClickHotSpot) {
        if(didClickHotSpot){
            runnable.listener.quizView.respond(Integer.toString(1), true);

            Log.d("hotspotclicked", "inside");
        }else {

            runnable.listener.quizView.respond(Integer.toString(0), true);

            Log.d("hotspotclicked", "outside");
        }
    }
}
