/*
 * Maps hotspot coordinates from image pixels onto the area the image fills inside its view. It
 * then installs a new HotSpotView overlay of that size, centred in the carousel frame. The task
 * runs on the UI thread, posted by HotSpotImageListener, and reaches the activity through that
 * listener. The activity's hotSpotView and hotSpotCallback fields are shared state: any previous
 * overlay is removed first, and a new HotSpotClickHandler takes the taps on the new one.
 */
package com.renrirel.knownuggetssdk.activities.nuggetDetail;

import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.facebook.imagepipeline.image.ImageInfo;
import com.renrirel.knownuggetssdk.customViews.HotSpotView;
import com.renrirel.knownuggetssdk.modelClasses.HotSpot;

import java.util.ArrayList;

class HotSpotPositionTask implements Runnable {
    final HotSpotImageListener listener;
    final ImageInfo info;

    HotSpotPositionTask(HotSpotImageListener hotSpotImageListener, ImageInfo imageInfo) {
        this.listener = hotSpotImageListener;
        this.info = imageInfo;
    }

    @Override
    public void run() {

        Log.d("imageViewProp", "height " + listener.view.getHeight());
        Log.d("imageViewProp", "width " + listener.view.getWidth());
        Log.d("imageViewProp", "Actual height " + info.getHeight());
        Log.d("imageViewProp", "Actual width " + info.getWidth());
        double imageViewHeight = listener.view.getHeight();
        double imageViewWidth = listener.view.getWidth();
        double actualHeight = info.getHeight();
        double actualWidth = info.getWidth();
        Log.d("imageViewProp", "aspect ratio " + (float) (actualHeight / actualWidth));
        // Fit the shown size to the image's aspect ratio
        double widthRatio = imageViewWidth / actualWidth;
        double heightRatio = imageViewHeight / actualHeight;
        // The smaller ratio decides which side touches the view's edge, the same fit FIT_CENTER
        // draws. Example: a 1000x800 view and a 500x500 image give ratios 2 and 1.6, so the width
        // shrinks to 1.6 x 500 = 800 and the fitted area is 800x800.
        if (widthRatio <= heightRatio) {
            imageViewHeight = widthRatio * actualHeight;
        } else {
            imageViewWidth = heightRatio * actualWidth;
        }
        double widthScaleFactor = imageViewWidth / actualWidth;
        double heightScaleFactor = imageViewHeight / actualHeight;
        double scaleFactor;
        // After fitting, both scale factors equal the smaller ratio, so either branch gives the
        // same value; in the example both are 1.6.
        if (actualWidth >= actualHeight) {
            scaleFactor = widthScaleFactor;
        } else {
            scaleFactor = heightScaleFactor;
        }
        // Offsets are measured inside the fitted area itself, so in the example they are (800 -
        // 800) / 2 = 0. Placement then comes from centring the overlay.
        double x = (imageViewWidth - (actualWidth * scaleFactor)) / 2;
        double y = (imageViewHeight - (actualHeight * scaleFactor)) / 2;
        Log.d("imageViewProp", "cheight " + imageViewHeight);
        Log.d("imageViewProp", "cwidth " + imageViewWidth);
        Log.d("imageViewProp", "width scale" + widthScaleFactor);
        Log.d("imageViewProp", "height scale" + heightScaleFactor);
        Log.d("imageViewProp", "x" + x);
        Log.d("imageViewProp", "y" + y);
        Log.d("imageViewProp", "scale" + scaleFactor);
        if (listener.hotSpots != null) {
            for (int i = 0; i < listener.hotSpots.size(); i++) {
                ArrayList<HotSpot> hotSpotListPerImage = (ArrayList<HotSpot>) listener.hotSpots.get(i);
                if (hotSpotListPerImage != null) {
                    for (int j = 0; j < hotSpotListPerImage.size(); j++) {
                        // Coordinates are overwritten in place, so after this loop the HotSpot
                        // objects hold overlay coordinates. loadCarouselImage builds new objects
                        // for each load. Example: x = 100 with scale 1.6 and offset 0 becomes 160.
                        hotSpotListPerImage.get(j).setX((float) ((hotSpotListPerImage.get(j).getX() * widthScaleFactor) + x));
                        hotSpotListPerImage.get(j).setY((float) ((hotSpotListPerImage.get(j).y * heightScaleFactor) + y));
                    }
                }
            }
        }

        // The old overlay is removed from this frame before the new one is made, so the activity
        // references only one overlay and one tap handler.
        if (listener.activity.hotSpotView != null) {
            listener.layout.removeView(listener.activity.hotSpotView);
            listener.activity.hotSpotView = null;
            Log.d("hotSpot", "view removed");
        }
        if (listener.activity.hotSpotCallback != null) {
            listener.activity.hotSpotCallback = null;
        }
        Log.d("hotSpot", "view added");
        listener.activity.hotSpotCallback = new HotSpotClickHandler(this);
        listener.activity.hotSpotView = new HotSpotView(listener.activity, listener.hotSpots, true, listener.activity.hotSpotCallback);
        if (listener.layout != null) {
            listener.layout.setClickable(true);
            // The overlay is sized to the fitted area and centred in the frame, which is where
            // FIT_CENTER draws the image, so the mapped coordinates line up with the picture.
            FrameLayout.LayoutParams hotSpotLayoutParams = new FrameLayout.LayoutParams((int) imageViewWidth, (int) imageViewHeight);
            hotSpotLayoutParams.gravity = Gravity.CENTER;
            listener.layout.addView(listener.activity.hotSpotView, hotSpotLayoutParams);
            Log.d("hotspotclicked", "" + listener.layout.getChildCount());
        }
    }
}
