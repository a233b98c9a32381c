package com.renrirel.knownuggetssdk.modelClasses;

// Answer to a custom token request: the sign-in token and the user's organization.
public class CustomTokenResponse {

    private String token;
    private String organization;

    public CustomTokenResponse() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }
}
