/*
 * Holds a related-nuggets answer as a stored count and two parallel lists; the count is not
 * computed from nuggets.size(), and nothing checks that the lists have equal length.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.util.List;

// Answer to a related-nuggets request; authors.get(i) wrote nuggets.get(i).
public class RelatedNuggetsResponse {

    /**
     * The count defaults to 0 when the answer carries none.
     */
    private int count;
    private List<Nugget> nuggets;
    private List<User> authors;

    public RelatedNuggetsResponse() {
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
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
