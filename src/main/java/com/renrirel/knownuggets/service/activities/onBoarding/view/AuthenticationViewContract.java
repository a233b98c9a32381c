/*
 * Declares the callbacks a sign-in screen implements so sign-in code can report database setup,
 * the sign-in outcome, input and rate-limit errors, and OTP view visibility.
 */
package com.renrirel.knownuggets.service.activities.onBoarding.view;

public interface AuthenticationViewContract {

    void initPrimaryOrganisationDb(String OrgId) ;

    void coldStartSecondaryDatabase();

    void onSignInSuccess();

    void onSignInFailed();

    void showDbError();

    void showInvalidUser(Long phoneNumber);

    void showInvalidPhoneNumber();

    void showInvalidOtp();

    void showTooManyRequest(long time);

    void showOtpView(boolean show);



}
