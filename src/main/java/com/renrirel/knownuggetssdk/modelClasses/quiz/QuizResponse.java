package com.renrirel.knownuggetssdk.modelClasses.quiz;

// The image request a quiz result page sends (id, url of the image); response carries the image
// back to the page as a data URI.
public class QuizResponse {

    private String id;
    private String url;
    private String response;

    public QuizResponse() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
