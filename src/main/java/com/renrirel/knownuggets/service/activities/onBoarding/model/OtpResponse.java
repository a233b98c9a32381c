/*
 * Holds an OTP response as a bean with a no-arg constructor and setters. Fields left unset keep
 * their defaults of zero seconds, an empty message and a false result.
 */
package com.renrirel.knownuggets.service.activities.onBoarding.model;

public class OtpResponse {
long seconds=0;

String message="";

boolean result=false;

    public String getMessage() {
        return message;
    }

    public long getSeconds() {
        return seconds;
    }

    public boolean isResult() {
        return result;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setSeconds(long seconds) {
        this.seconds = seconds;
    }
}
