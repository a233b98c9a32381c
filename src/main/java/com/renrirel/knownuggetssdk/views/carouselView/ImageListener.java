package com.renrirel.knownuggetssdk.views.carouselView;

import android.widget.FrameLayout;
import android.widget.ImageView;

// Supplies a carousel's images page by page and handles its rotate and download tools.
public interface ImageListener {

    void setImageForPosition(int position, ImageView imageView, FrameLayout frameLayout);

    void rotateImage(int position, float rotation, ImageView imageView);

    void downloadImage(int position, ImageView imageView);
}
