/*
 * Plain holder of one question's id, text, type string and answer, each null until set.
 */
package com.renrirel.knownuggetssdk.modelClasses.nuggetDetail;

// One answered survey question; questionId is "<sectionId>-<question index>".
public class SurveyResponse {

    private String questionId;
    private String questionText;
    private String type;
    /**
     * Typed Object so that any answer shape fits. A reader has to check its runtime class before
     * casting, and nothing here ties that class to the type string.
     */
    private Object response;

    public SurveyResponse() {
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getResponse() {
        return response;
    }

    public void setResponse(Object response) {
        this.response = response;
    }
}
