package com.renrirel.knownuggetssdk.modelClasses;

// An SDK failure handed to the host app: a numeric code and a readable message.
public class KNError {

    private final int errorCode;
    private final String message;

    public KNError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
