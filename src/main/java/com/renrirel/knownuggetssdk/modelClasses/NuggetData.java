package com.renrirel.knownuggetssdk.modelClasses;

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
}
