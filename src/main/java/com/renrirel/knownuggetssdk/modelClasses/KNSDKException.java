/*
 * A checked exception that carries a numeric error code alongside its message, so callers must
 * catch or declare it.
 */
package com.renrirel.knownuggetssdk.modelClasses;

public class KNSDKException extends Exception {

    private final int errorCode;

    public KNSDKException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
