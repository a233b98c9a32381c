package com.renrirel.knownuggetssdk.modelClasses;

import java.util.Objects;

public class NuggetData {

    private Nugget nugget;
    private User author;

    public NuggetData() {
    }

    public Nugget getNugget() {
        return nugget;
    }

    public void setNugget(Nugget nugget) {
        this.nugget = nugget;
    }

    public User getAuthor() {
        return author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    /** One item is one nugget: equal when their nuggets' keys are, as the completed lists' merges skip repeats. */
    @Override
    public boolean equals(Object o) {
        return o instanceof NuggetData && Objects.equals(key(), ((NuggetData) o).key());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key());
    }

    private String key() {
        return nugget.getKey();
    }
}
