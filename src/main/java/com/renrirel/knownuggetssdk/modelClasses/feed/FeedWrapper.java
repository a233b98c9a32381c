/*
 * Carries a single Nugget and User together with lists of each, all null until set. The class
 * keeps no link between the single fields and the lists, nor between positions in the nuggets and
 * users lists, and its getters return the held lists themselves.
 */
package com.renrirel.knownuggetssdk.modelClasses.feed;

import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import java.util.ArrayList;

public class FeedWrapper {

    private Nugget nugget;
    private User user;
    private ArrayList<Nugget> nuggets;
    private ArrayList<User> users;

    public FeedWrapper() {
    }

    public Nugget getNugget() {
        return nugget;
    }

    public void setNugget(Nugget nugget) {
        this.nugget = nugget;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ArrayList<Nugget> getNuggets() {
        return nuggets;
    }

    public void setNuggets(ArrayList<Nugget> nuggets) {
        this.nuggets = nuggets;
    }

    public ArrayList<User> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<User> users) {
        this.users = users;
    }
}
