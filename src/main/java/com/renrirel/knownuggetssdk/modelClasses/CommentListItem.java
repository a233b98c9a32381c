/*
 * Pairs a Comment with a User so one list row has both at hand. The two-argument constructor sets
 * both fields, while the empty one leaves them null until the setters run.
 */
package com.renrirel.knownuggetssdk.modelClasses;

public class CommentListItem {

    private Comment comment;
    private User user;

    public CommentListItem() {
    }

    public CommentListItem(Comment comment, User user) {
        this.comment = comment;
        this.user = user;
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
