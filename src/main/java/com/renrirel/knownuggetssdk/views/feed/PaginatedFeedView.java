/*
 * A RelativeLayout whose three constructors each call inflateView, which inflates the paginated
 * feed layout straight into this view; it keeps no fields and adds no other behaviour.
 */
package com.renrirel.knownuggetssdk.views.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.renrirel.knownuggetssdk.AppResources;

public class PaginatedFeedView extends RelativeLayout {
    public PaginatedFeedView(Context context) {
        super(context);
        inflateView(context, null);
    }

    private void inflateView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as root attaches the layout's children to this view.
        inflater.inflate(AppResources.layout.view_feed_paginated, this);
    }

    public PaginatedFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(context, null);
    }

    public PaginatedFeedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateView(context, null);
    }
}
