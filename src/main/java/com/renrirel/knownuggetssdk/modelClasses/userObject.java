/*
 * Pairs a User with a mutable selected flag that starts false; the User reference is stored and
 * returned as given.
 */
package com.renrirel.knownuggetssdk.modelClasses;

public class userObject {

    private User user;
    private boolean selected;

    public userObject() {
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
