/*
 * Handles taps on the hotspot overlay built by HotSpotPositionTask, and reaches the activity
 * through that task's listener. A tap inside a hotspot advances the image carousel. A tap outside
 * rewinds the current audio player to the start.
 */
package com.renrirel.knownuggetssdk.activities.nuggetDetail;

import callbacks.HotSpotCallback;

import android.util.Log;

import com.renrirel.knownuggetssdk.views.carouselView.ImageCarousel;

class HotSpotClickHandler implements HotSpotCallback {

    final HotSpotPositionTask task;

    HotSpotClickHandler(HotSpotPositionTask hotSpotPositionTask) {
        this.task = hotSpotPositionTask;
    }

    @Override
    public void onHotSpotClicked(boolean bool) {
        if (bool) {
            ImageCarousel carousel = task.listener.activity.carousel;
            if (carousel != null) {
                int count = carousel.swipeNext();
                Log.d("hotspotconsumption", "count " + count + " totalImage " + task.listener.activity.imageCount);
                // imageCount is the number of images counted in showImages, for example 4.
                // markConsumed runs only when swipeNext returns that same number.
                if (count == task.listener.activity.imageCount) {
                    task.listener.activity.markConsumed();
                    Log.d("hotspotconsumption", "consumption raised");
                }
            }
            Log.d("hotspotclicked", "inside");
        } else {
            Log.d("hotspotclicked", "outside");
            if (task.listener.activity.player != null) {
                task.listener.activity.player.seekTo(0);
            }
        }
    }
}
