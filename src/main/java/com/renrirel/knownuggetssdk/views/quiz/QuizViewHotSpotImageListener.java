/*
 * Waits for the quiz image to finish loading, then posts a runnable to the image view with the
 * image's real size. That runnable fits the hot spot overlay into container and rescales the hot
 * spot coordinates. A failed load does nothing, so no overlay is added.
 */
package com.renrirel.knownuggetssdk.views.quiz;

import android.graphics.drawable.Animatable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.ArrayList;

class QuizViewHotSpotImageListener extends BaseControllerListener<ImageInfo> {
    final ImageView imageView;
    /**
     * One list of HotSpot per zone; the posted runnable rescales these entries in place.
     */
    final ArrayList hotSpots;
    final FrameLayout container;
    final QuizView quizView;
    QuizViewHotSpotImageListener(QuizView quizView, ImageView imageView, ArrayList hotSpots, FrameLayout container) {
        this.quizView=quizView;
        this.imageView=imageView;
        this.hotSpots =hotSpots;
        this.container=container;
    }

    @Override
    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
        // Posted to the image view so the measuring runs on its thread after the pending layout,
        // when getWidth and getHeight are set.
        imageView.post(new QuizViewHotSpotOverlayRunnable(this,imageInfo));
    }

    @Override
    public void onFailure(String id, Throwable throwable) {
    }
}
