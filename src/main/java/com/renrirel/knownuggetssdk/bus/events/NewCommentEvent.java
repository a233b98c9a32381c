/*
 * Bus event carrying one comment, set once at construction and returned as given.
 */
package com.renrirel.knownuggetssdk.bus.events;

import com.renrirel.knownuggetssdk.modelClasses.Comment;

public class NewCommentEvent {

    private final Comment comment;

    public NewCommentEvent(Comment comment) {
        this.comment = comment;
    }

    public Comment getComment() {
        return comment;
    }
}
