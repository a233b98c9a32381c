/*
 * Receives the decoded bitmap of a quiz result image from the image pipeline. A non-null bitmap
 * goes both to the quiz summary, paired with the parent's image URL, and to the bitmap cache under
 * the parent's file name. Null bitmaps and failures are ignored.
 */
package com.renrirel.knownuggetssdk.views.quiz;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;

class QuizViewResultBitmapSubscriber extends BaseBitmapDataSubscriber {
    final QuizViewResultImageSubscriber parent;
    QuizViewResultBitmapSubscriber(QuizViewResultImageSubscriber parent) {
        this.parent=parent;
    }

    @Override
    protected void onNewResultImpl(@Nullable Bitmap bitmap) {

        if (bitmap != null) {
            QuizView.sendImageToSummaryFor(parent.resultInterface.quizView,bitmap, parent.imageUrl);
            QuizView.cacheBitmapFor(parent.resultInterface.quizView,bitmap, parent.fileName);
        }

    }

    @Override
    protected void onFailureImpl(DataSource dataSource) {
    }
}
