/*
 * Bean that requestCustomToken reads from the database reply; result selects success or failure,
 * and token is the value handed to the presenter.
 */
package com.renrirel.knownuggets.service.activities.onBoarding.model;

public class TokenResponse {

    String key="";
    String token="";

    /**
     * Defaults to false, so a reply without a result field is treated as a failure.
     */
    boolean result=false;

    public String getKey() {
        return key;
    }

    public String getToken() {
        return token;
    }

    public boolean isResult() {
        return result;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
