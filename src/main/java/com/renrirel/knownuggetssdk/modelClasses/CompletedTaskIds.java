/*
 * Holds two lists of ids, one of nugget ids and one of author ids. Both start null, and the
 * setters keep the caller's list object itself, so later changes to that list show here.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.util.ArrayList;

public class CompletedTaskIds {

    private ArrayList<String> nuggetIds;
    private ArrayList<String> authorIds;

    public CompletedTaskIds() {
    }

    public ArrayList<String> getNuggetIds() {
        return nuggetIds;
    }

    public void setNuggetIds(ArrayList<String> nuggetIds) {
        this.nuggetIds = nuggetIds;
    }

    public ArrayList<String> getAuthorIds() {
        return authorIds;
    }

    public void setAuthorIds(ArrayList<String> authorIds) {
        this.authorIds = authorIds;
    }
}
