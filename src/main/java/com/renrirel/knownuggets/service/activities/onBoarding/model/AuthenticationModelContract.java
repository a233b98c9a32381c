/*
 * Declares the model operations for onboarding sign-in: requesting a custom token, sending and
 * verifying an OTP, two custom-token sign-ins, and cancelling pending OTP waits.
 */
package com.renrirel.knownuggets.service.activities.onBoarding.model;

import android.content.Context;

public interface AuthenticationModelContract {

    void requestCustomToken(Context ctx, String googleIdToken, String nuggetsToken, String organization);

    void requestOtp(String code, String phoneNumber);

    void validateOtp(String code, String phone, String otp);

    void signInScooby(String customToken, String memberId);

    void signInSecondaryDb(Context ctx, String token);

    void cancelOtpRequest();

    void cancelVerifyOtpRequest();


}
