package com.renrirel.knownuggetssdk.utils.recyclerView.chat;

/**
 * Called by MessageSwipeController when a message row is swiped far enough to reply to it.
 */
public interface SwipeControllerActions {
    void showReplyUI(int position);
}
