package com.renrirel.knownuggetssdk.views.quiz;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;

class QuizView$QuizResultJavaScriptInterface$1$1 extends BaseBitmapDataSubscriber {
    final QuizView$QuizResultJavaScriptInterface$1 parent;
    QuizView$QuizResultJavaScriptInterface$1$1(QuizView$QuizResultJavaScriptInterface$1 parent) {
        this.parent=parent;
    }

    @Override
    protected void onNewResultImpl(@Nullable Bitmap bitmap) {

        // A null bitmap is skipped. Otherwise the same bitmap goes to the summary under its URL
        // and into the cache under fileName.
        if (bitmap != null) {
            QuizView.sendImageToSummaryFor(parent.resultInterface.quizView,bitmap, parent.imageUrl);
            QuizView.cacheBitmapFor(parent.resultInterface.quizView,bitmap, parent.fileName);
        }

    }

    @Override
    protected void onFailureImpl(DataSource dataSource) {
    }
}
