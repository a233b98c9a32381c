package com.renrirel.knownuggetssdk.views.carouselView;

import android.view.View;

// Supplies a whole page view for each position of a carousel.
public interface ViewListener {

    View setViewForPosition(int position);
}
