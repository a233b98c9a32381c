package com.zensadex.beaconstac.scanner;

/**
 * An exception describing why scanning can't proceed,
 * with an optional error code
 */
public class ScannerException extends RuntimeException {

    /**
     * Stays -1 unless the (String, int) constructor is used. ScanService reports an error only
     * when its code differs from the previous one.
     */
    private int errorCode = -1;

    /**
     * Constructs a scanner exception
     * where an error message can be passed
     *
     * @param msg the error message
     */
    public ScannerException(String msg) {
        super(msg);
    }

    public int getErrorCode(){
        return this.errorCode;
    }

    public ScannerException(String msg, int error) {
        super(msg);
        this.errorCode = error;
    }
    /**
     * Constructs a scanner exception
     * where an error message and a cause
     * can be passed
     *
     * @param msg the error message
     * @param cause the cause
     */
    public ScannerException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
