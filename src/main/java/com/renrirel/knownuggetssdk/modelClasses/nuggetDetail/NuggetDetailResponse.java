/*
 * Plain holder of a nugget id, a completed flag, the chosen language and a list of SurveyResponse
 * entries; the object fields are null and the flag is false until set.
 */
package com.renrirel.knownuggetssdk.modelClasses.nuggetDetail;

import java.util.ArrayList;

// What a survey nugget reports back to the host app through onSurveyResponse.
public class NuggetDetailResponse {

    private String nuggetId;
    private boolean completed;
    private String languageSelected;
    private ArrayList<SurveyResponse> surveyResponses;

    public NuggetDetailResponse() {
    }

    public String getNuggetId() {
        return nuggetId;
    }

    public void setNuggetId(String nuggetId) {
        this.nuggetId = nuggetId;
    }

    /**
     * Named getCompleted rather than isCompleted; JavaBeans introspection still reads it as the
     * completed property.
     */
    public boolean getCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public String getLanguageSelected() {
        return languageSelected;
    }

    public void setLanguageSelected(String languageSelected) {
        this.languageSelected = languageSelected;
    }

    /**
     * Returns the held list itself, so a caller adding answers changes this response.
     */
    public ArrayList<SurveyResponse> getSurveyResponses() {
        return surveyResponses;
    }

    public void setSurveyResponses(ArrayList<SurveyResponse> surveyResponses) {
        this.surveyResponses = surveyResponses;
    }
}
