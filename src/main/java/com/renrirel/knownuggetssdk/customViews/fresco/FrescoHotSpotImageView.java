package com.renrirel.knownuggetssdk.customViews.fresco;

import android.content.Context;
import android.util.AttributeSet;

// Zoomable Fresco image of a carousel page; hotspot overlays are laid over it by the page's frame.
public class FrescoHotSpotImageView extends ZoomableDraweeView {

    public FrescoHotSpotImageView(Context context) {
        super(context);
    }

    public FrescoHotSpotImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrescoHotSpotImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
