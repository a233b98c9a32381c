package com.renrirel.knownuggetssdk.views.quiz;

import callbacks.HotSpotCallback;

import android.util.Log;

class QuizView$29$1$1 implements HotSpotCallback {
    final QuizView$29$1 runnable;
    QuizView$29$1$1(QuizView$29$1 runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onHotSpotClicked(boolean didClickHotSpot) {
        // The answer goes to respond as the string "1" for a tap inside a hot spot and "0"
        // otherwise.
        if(didClickHotSpot){
            runnable.listener.quizView.respond(Integer.toString(1), true);

            Log.d("hotspotclicked", "inside");
        }else {

            runnable.listener.quizView.respond(Integer.toString(0), true);

            Log.d("hotspotclicked", "outside");
        }
    }
}
