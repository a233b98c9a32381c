/*
 * Resolves the signed-in user's record after custom-token sign-in and finishes SDK setup. Any
 * reply first cancels the pending resolve timeout. A present record is decoded and stamped with
 * its key. If the auth start time is set and not later than now, the user is stored, success is
 * reported, and image loading, config listening, one-time sync and content language follow. A
 * missing record gives 554; decode errors and cancelled reads give 552.
 */
package com.renrirel.knownuggetssdk;

import android.os.Handler;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.modelClasses.KNError;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.utils.syncHelper.SDKsyncHelper;

class UserResolveListener implements ValueEventListener {

    final Handler timeoutHandler;
    final FirebaseUser user;
    final SignInCompleteListener signInListener;

    UserResolveListener(SignInCompleteListener signInListener, Handler timeoutHandler, FirebaseUser user) {
        this.signInListener = signInListener;
        this.timeoutHandler = timeoutHandler;
        this.user = user;
    }

    //        when firebase can't resolve or read the user object from database
    @Override
    public void onCancelled(DatabaseError databaseError) {
        if (signInListener.tokenListener.backs != null) {
            signInListener.tokenListener.backs.onSdkAuthFailure(new KNError(552, "Couldn't resolve user."));
        }
        KnowNuggetsSDK.logMessageFor(signInListener.tokenListener.sdk, signInListener.tokenListener.activity, "E" + 552);
        // Clearing the handler drops the pending UserResolveTimeout, so it cannot also report 563.
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // Cleared before any check, so every outcome of this read stops the timeout.
        timeoutHandler.removeCallbacksAndMessages(null);

        CustomTokenListener l = signInListener.tokenListener;

        // When the record is missing (null value), a "User null." failure is reported.
        if (dataSnapshot != null && dataSnapshot.getValue() != null) {
            try {
                User u = dataSnapshot.getValue(User.class);
                u.setKey(dataSnapshot.getKey());
                // The check time, in milliseconds since the epoch, is compared with the auth start
                // time below.
                KnowNuggetsSDK.setLastCheckedTime(l.sdk, System.currentTimeMillis());

                // If the start time is 0 or later than the check time, nothing is reported,
                // neither success nor failure. Example: start 5000 and check 5350 give authDiff
                // 350 ms, which is logged on success.
                if (KnowNuggetsSDK.getAuthRequestStartTime(l.sdk) != 0 && KnowNuggetsSDK.getLastCheckedTime(l.sdk) >= KnowNuggetsSDK.getAuthRequestStartTime(l.sdk)) {
                    long authDiff = KnowNuggetsSDK.getLastCheckedTime(l.sdk) - KnowNuggetsSDK.getAuthRequestStartTime(l.sdk);

                    if (u.getKey() != null) {
                        // The user goes into Helper's static field and preferences before success
                        // is reported, so callbacks already see it.
                        Helper.user = u;
                        KnowNuggetsSDK.saveUserToPrefs(l.sdk, l.activity, u);
                        Helper.resolve(l.activity, u.getKey());

                        // The flag limits image loader setup to once per SDK instance.
                        if (!KnowNuggetsSDK.isImageLoaded(l.sdk)) {
                            ImageLoaderUtils.initializeImageLoader(l.activity);
                            KnowNuggetsSDK.setImageLoaded(l.sdk, true);
                        }

                        if (l.backs != null) {
                            l.backs.onSdkAuthSuccess();
                        }

                        KnowNuggetsSDK.listenForScoobyConfigFor(l.sdk, l.activity.getApplicationContext());

                        // Config and preferences sync once; the flag then makes later sign-ins
                        // skip this.
                        if(!KnowNuggetsSDK.isConfigSynced(l.sdk)) {
                            SDKsyncHelper.Companion.syncConfig(l.activity.getApplicationContext());
                            SDKsyncHelper.Companion.syncPreference(l.activity.getApplicationContext());
                            KnowNuggetsSDK.applyConfigSynced(l.sdk, true);
                        }

                        // Language is set only when the lang map has a content entry, whose value
                        // is passed through toString.
                        if (u.getLang() != null)
                            if (u.getLang().containsKey("content"))
                                KnowNuggetsSDK.setUserLanguageFor(l.sdk, l.activity.getApplicationContext(), u.getLang().get("content").toString());

                        KnowNuggetsSDK.logMessageFor(l.sdk, l.activity.getApplicationContext(), "SIGN IN SUCCESS USERID: " + user.getUid() + " Auth_Diff in ms " + authDiff);
                    } else {
                        if (l.backs != null) {
                            l.backs.onSdkAuthFailure(new KNError(554, "User null."));
                        }
                        KnowNuggetsSDK.logMessageFor(l.sdk, l.activity, "E" + 554);
                    }
                }

            } catch (DatabaseException e) {
                if (l.backs != null) {
                    l.backs.onSdkAuthFailure(new KNError(552, "Couldn't resolve user."));
                }
                KnowNuggetsSDK.logMessageFor(l.sdk, l.activity, "E" + 552);
            }
        } else {
            if (l.backs != null) {
                l.backs.onSdkAuthFailure(new KNError(554, "User null."));
            }
            KnowNuggetsSDK.logMessageFor(l.sdk, l.activity, "E" + 554);
        }

    }
}
