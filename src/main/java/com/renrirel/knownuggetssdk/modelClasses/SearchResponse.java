/*
 * Holds a search answer: a success flag that defaults to false, and the matching nuggets, which
 * stay null until set, so an answer without results gives a null list rather than an empty one.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.util.ArrayList;

// Answer to a search request: the matching nuggets.
public class SearchResponse {

    private boolean success;
    private ArrayList<Nugget> results;

    public SearchResponse() {
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public ArrayList<Nugget> getResults() {
        return results;
    }

    public void setResults(ArrayList<Nugget> results) {
        this.results = results;
    }
}
