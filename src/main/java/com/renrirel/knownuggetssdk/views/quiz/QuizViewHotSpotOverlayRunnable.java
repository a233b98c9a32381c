/*
 * Lays a hotspot overlay over a quiz image using the image view's current size and the decoded
 * image's size. It fits the image into the view's box while keeping its aspect ratio, and scales
 * every hotspot's stored x and y in the listener's zones by that fit. It then drops any earlier
 * overlay and click callback held by the quiz view. The new HotSpotView is tinted green at 40%
 * opacity and added to the container, centered, at the fitted size. Its taps reach the quiz
 * through QuizViewHotSpotAnswerCallback.
 */
package com.renrirel.knownuggetssdk.views.quiz;

import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.facebook.imagepipeline.image.ImageInfo;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.customViews.HotSpotView;
import com.renrirel.knownuggetssdk.modelClasses.HotSpot;

import java.util.ArrayList;

class QuizViewHotSpotOverlayRunnable implements Runnable {
    final QuizViewHotSpotImageListener listener;
    final ImageInfo imageInfo;
    QuizViewHotSpotOverlayRunnable(QuizViewHotSpotImageListener listener, ImageInfo imageInfo) {
        this.listener=listener;
        this.imageInfo=imageInfo;
    }

    @Override
    public void run() {
        Log.d("imageViewProp", "height " + listener.imageView.getHeight());
        Log.d("imageViewProp", "width " + listener.imageView.getWidth());
        Log.d("imageViewProp", "Actual height " + imageInfo.getHeight());
        Log.d("imageViewProp", "Actual width " + imageInfo.getWidth());
        double cheight = listener.imageView.getHeight();
        double cwidth = listener.imageView.getWidth();
        // An image with zero width or height makes the scales below infinite or NaN.
        double imageHeight = imageInfo.getHeight();
        double imageWidth = imageInfo.getWidth();
        float aspectRatio = (float) (imageHeight / imageWidth);
        Log.d("imageViewProp", "aspect ratio " + aspectRatio);

        // match the container size to the image's aspect ratio
        double fitWidthScale = cwidth / imageWidth;
        double fitHeightScale = cheight / imageHeight;
        // The smaller scale fits the image inside the container, so the box is refitted to it.
        // Example: container 1000x800, image 500x250 gives fitWidthScale 2 and cheight 500.
        if (fitWidthScale <= fitHeightScale) {
            cheight = fitWidthScale * imageHeight;
        } else {
            // Otherwise the image is height-fitted and the box width follows it.
            cwidth = fitHeightScale * imageWidth;
        }

        // After the refit both ratios equal the smaller fit scale; in the example above widthScale
        // is 1000 / 500 = 2 and heightScale is 500 / 250 = 2.
        double widthScale = cwidth / imageWidth;
        double heightScale = cheight / imageHeight;
        double scale;
        double x;
        double y;

        // The two scales match after the refit, so either branch gives the same value.
        if (imageWidth >= imageHeight) {
            scale = widthScale;
        } else {
            scale = heightScale;
        }


        // The refitted box already has the image's scaled size, so both offsets come out as 0
        // apart from floating-point rounding, e.g. (1000 - 500 * 2) / 2 = 0.
        x = (cwidth - (imageWidth*scale)) / 2;
        y = (cheight - (imageHeight*scale)) / 2;
        Log.d("imageViewProp", "cheight " + cheight);
        Log.d("imageViewProp", "cwidth " + cwidth);
        Log.d("imageViewProp", "width scale" + widthScale);
        Log.d("imageViewProp", "height scale" + heightScale);
        Log.d("imageViewProp", "x" + x);
        Log.d("imageViewProp", "y" + y);
        Log.d("imageViewProp", "scale" + scale);


        if (listener.hotSpots != null) {
            for (int i = 0; i < listener.hotSpots.size(); i++) { //hot spots are zones
                // Each zone must be an ArrayList of HotSpot or the cast throws; null zones are
                // skipped.
                ArrayList<HotSpot> hotSpotZones = (ArrayList<HotSpot>) listener.hotSpots.get(i);
                if (hotSpotZones != null) {
                    for (int j = 0; j < hotSpotZones.size(); j++) {
                        // Coordinates are overwritten in place, e.g. a hotspot at (100, 50) with
                        // scale 2 and zero offsets becomes (200, 100); each run scales whatever
                        // values are stored at that moment.
                        hotSpotZones.get(j).setX((float) (hotSpotZones.get(j).getX() * widthScale + x));
                        hotSpotZones.get(j).setY((float) (hotSpotZones.get(j).getY() * heightScale + y));
                    }
                }
            }
        }

        // An overlay left by an earlier run is taken out of the container and cleared from the
        // quiz view, so overlays do not stack.
        HotSpotView quizHelperViewTemp = QuizView.getQuizHelperView(listener.quizView);
        if (quizHelperViewTemp != null) {
            listener.container.removeView(quizHelperViewTemp);
            QuizView.setQuizHelperView(listener.quizView, null);
            Log.d("hotSpot", "view removed");
        }
        if (QuizView.getOnHotSpotClickListener(listener.quizView) != null) {
            QuizView.setOnHotSpotClickListener(listener.quizView, null);
        }


        Log.d("hotSpot", "view added");
        //create player controller for interface
        QuizView.setOnHotSpotClickListener(listener.quizView, new QuizViewHotSpotAnswerCallback(this));
        // The overlay is built and stored on the quiz view before the container check, so with a
        // null container it exists but is never attached.
        QuizView.setQuizHelperView(listener.quizView, new HotSpotView(listener.quizView.getContext(), listener.hotSpots, true, QuizView.getOnHotSpotClickListener(listener.quizView)));
        if (listener.container != null) {
            listener.container.setClickable(true);

            // Sized to the fitted box, truncated to whole pixels, and centered both ways in the
            // container.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) cwidth, (int) cheight);
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

            QuizView.getQuizHelperView(listener.quizView).setBackgroundColor(listener.quizView.getContext().getResources().getColor(AppResources.color.colorGreen));
            // Alpha 0.4 lets the image show through the green tint.
            QuizView.getQuizHelperView(listener.quizView).setAlpha(0.4f);
            listener.container.addView(QuizView.getQuizHelperView(listener.quizView), lp);
            Log.d("hotspotclicked", listener.container.getChildCount() + "");
        }
    }
}
