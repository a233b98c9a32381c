/*
 * Turns Firebase child-added callbacks on a comments query into NewCommentEvent posts on the
 * default EventBus, through one process-wide instance. addCommentsList seeds commentList with
 * comments the caller already has. Firebase fires onChildAdded for every existing child when a
 * listener is attached, so seeding first keeps those comments from being posted again.
 * addChildEventListener stores the query so that removeChildEventListener can detach from it
 * later.
 */
package com.renrirel.knownuggetssdk.fbHelpers.comments;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.renrirel.knownuggetssdk.bus.events.NewCommentEvent;
import com.renrirel.knownuggetssdk.modelClasses.Comment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * This uses EventBus events
 */
public class CommentsHelper {

    private Query commentsQuery;
    private List<Comment> commentList;

    private static final CommentsHelper ourInstance = new CommentsHelper();

    public static CommentsHelper getInstance() {
        return ourInstance;
    }

    private CommentsHelper() {
    }

    private ChildEventListener commentsListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {

            if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                Comment comment = dataSnapshot.getValue(Comment.class);
                if (comment != null) {
                    comment.setKey(dataSnapshot.getKey());
                    // commentList starts null, so addCommentsList must run before any child
                    // arrives. Matching relies on Comment's equals.
                    if (!commentList.contains(comment)) {
                        EventBus.getDefault().post(new NewCommentEvent(comment));
                    }
                }
            }
        }

        // Edits, removals, moves and cancellation produce no event.
        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {

        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    public void addChildEventListener(Query commentsQuery) {
        this.commentsQuery = commentsQuery;
        commentsQuery.addChildEventListener(commentsListener);
    }

    public void addCommentsList(List<Comment> list) {
        if (commentList == null) {
            commentList = new ArrayList<>();
        }
        commentList.addAll(list);
    }

    /**
     * Detaches only from the query stored by the most recent addChildEventListener call, and does
     * nothing if none was stored.
     */
    public void removeChildEventListener() {
        if (commentsQuery != null) {
            commentsQuery.removeEventListener(commentsListener);
        }
    }
}
