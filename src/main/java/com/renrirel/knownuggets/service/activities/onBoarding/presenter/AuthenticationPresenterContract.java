/*
 * Declares the presenter's two sides: calls the view makes to request, verify or cancel an OTP,
 * and one callback pair or trio for each step's outcome (user check, OTP check, token exchanges
 * and final sign-in).
 */
package com.renrirel.knownuggets.service.activities.onBoarding.presenter;

import com.google.firebase.database.DataSnapshot;

public interface AuthenticationPresenterContract {


    void requestOtp(String phone, String authId);

    void onValidUserSuccess(DataSnapshot snapshot);

    void onValidUserDBerror();

    void onInValidPhoneNumber();

    void verifyOtp(String otp, String phoneNumberID, String otpRequestId);

    void onVerifyOtpSuccess(DataSnapshot snapshot, String phoneNumberId);

    void onVerifyOtpDBerror();

    void cancelVerifyOtpRequest();

    void cancelOtpRequest();

    void onCustomTokenSuccess(String customToken);

    void onCustonTokenFailed();

    void onCustomTokenDbError();

    void onScoobyTokenIdSuccess(String scoobyTokenId);

    void onScoobyTokenIdFailed();

    void onSignInSuccess();

    void onSignInFailed();
}
