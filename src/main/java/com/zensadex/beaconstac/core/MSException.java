/*
 * Checked exception that can carry an error code and message besides the standard exception
 * message; only the message-and-code constructor sets them, so the other constructors leave
 * getErrorMessage at "unknown error" and getErrorCode at -1.
 */
package com.zensadex.beaconstac.core;

/**
 * Handles error events
 */
public class MSException extends Exception {

    private String errorMessage = "unknown error";

    private int errorCode = -1;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public MSException(Object detailMessage) {
        super(detailMessage.toString());
    }

    public MSException(String detailMessage) {
        super(detailMessage);
    }

    public MSException(String detailMessage, int errorCode){
        super(detailMessage);
        this.errorMessage = detailMessage;
        this.errorCode = errorCode;
    }

    public MSException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
