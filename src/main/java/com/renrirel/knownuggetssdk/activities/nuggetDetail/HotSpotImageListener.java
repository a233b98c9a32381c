/*
 * Fresco listener that starts hotspot placement for one carousel image once its final image is
 * set. It holds the activity, the image view, the hotspot lists and the carousel frame for
 * HotSpotPositionTask to read. A failed load gets no overlay.
 */
package com.renrirel.knownuggetssdk.activities.nuggetDetail;

import android.graphics.drawable.Animatable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.ArrayList;

class HotSpotImageListener extends BaseControllerListener<ImageInfo> {

    final VerticalNuggetActivity activity;
    final ImageView view;
    final ArrayList hotSpots;
    final FrameLayout layout;

    HotSpotImageListener(VerticalNuggetActivity verticalNuggetActivity, ImageView imageView, ArrayList arrayList, FrameLayout frameLayout) {
        this.activity = verticalNuggetActivity;
        this.view = imageView;
        this.hotSpots = arrayList;
        this.layout = frameLayout;
    }

    @Override
    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
        // Posting to the view's queue runs the task on the UI thread after this callback returns,
        // and the view's size is read at that point.
        view.post(new HotSpotPositionTask(this, imageInfo));
    }


    @Override
    public void onFailure(String id, Throwable throwable) {

    }
}
