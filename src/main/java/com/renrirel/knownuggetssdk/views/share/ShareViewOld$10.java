package com.renrirel.knownuggetssdk.views.share;

import com.renrirel.knownuggetssdk.utils.OnSwipeTouchListener;

class ShareViewOld$10 extends OnSwipeTouchListener {

    ShareViewOld shareView;

    @Override
    public void onSwipeLeft() {
        // performClick runs the group tab's click listener, exactly as tapping it would.
        ShareViewOld.groupTabOf(shareView).performClick();
    }

    @Override
    public void onSwipeRight() {
        ShareViewOld.userTabOf(shareView).performClick();
    }

    protected ShareViewOld$10() {
        super(null);
    }
}
