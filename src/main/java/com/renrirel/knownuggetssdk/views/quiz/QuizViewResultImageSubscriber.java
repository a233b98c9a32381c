/*
 * Receives the outcome of an image fetch for a quiz result. When a result arrives, it subscribes a
 * QuizViewResultBitmapSubscriber to the same data source, and that subscriber reads the decoded
 * bitmap and passes it to the quiz view. The URL and file name held here are read by that bitmap
 * subscriber, which reaches them through the reference it keeps to this object.
 */
package com.renrirel.knownuggetssdk.views.quiz;

import android.util.Log;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.image.CloseableImage;

class QuizViewResultImageSubscriber extends BaseDataSubscriber<CloseableReference<CloseableImage>> {
    final QuizView.QuizResultJavaScriptInterface resultInterface;
    final String imageUrl;
    final String fileName;
    QuizViewResultImageSubscriber(QuizView.QuizResultJavaScriptInterface resultInterface, String imageUrl, String fileName) {
        this.resultInterface=resultInterface;
        this.imageUrl=imageUrl;
        this.fileName=fileName;
    }

    @Override
    public void onFailureImpl(DataSource dataSource) {
        // A failed fetch is only logged, so nothing is sent to the summary or cached.
        Log.d("imageFailure", "" + dataSource);
    }

    @Override
    public void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
        // The bitmap subscriber runs on whatever thread delivers this result, because it is given
        // CallerThreadExecutor.
        dataSource.subscribe(new QuizViewResultBitmapSubscriber(this), CallerThreadExecutor.getInstance());
    }
}
