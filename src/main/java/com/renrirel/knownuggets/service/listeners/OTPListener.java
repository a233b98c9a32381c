package com.renrirel.knownuggets.service.listeners;

/**
 * Receives the text of an incoming OTP message.
 */
public interface OTPListener {
    void otpReceived(String otp);
}
