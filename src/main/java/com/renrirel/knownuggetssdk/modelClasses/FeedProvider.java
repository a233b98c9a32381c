package com.renrirel.knownuggetssdk.modelClasses;

import java.util.List;

// Nuggets of a list screen and their authors, aligned by index.
public class FeedProvider {

    private List<Nugget> nuggets;
    private List<User> authors;

    public FeedProvider() {
    }

    public List<Nugget> getNuggets() {
        return nuggets;
    }

    public void setNuggets(List<Nugget> nuggets) {
        this.nuggets = nuggets;
    }

    public List<User> getAuthors() {
        return authors;
    }

    public void setAuthors(List<User> authors) {
        this.authors = authors;
    }
}
