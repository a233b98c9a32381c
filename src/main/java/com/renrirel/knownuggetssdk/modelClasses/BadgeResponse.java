package com.renrirel.knownuggetssdk.modelClasses;

import java.util.List;

// Answer to a badgeRequest, read from badgeRequest/response/<request key>.
public class BadgeResponse {

    private List<Badge> results;

    public BadgeResponse() {
    }

    public List<Badge> getResults() {
        return results;
    }

    public void setResults(List<Badge> results) {
        this.results = results;
    }
}
