/*
 * Waits for a custom auth token to appear at a database location and starts Firebase sign-in with
 * it. Empty or missing values are ignored, so the listener keeps waiting. The first usable token
 * clears the given handler, detaches this listener, saves the primary organization and begins
 * sign-in. A completion listener then races a ten-second timeout on a new handler. Failures go to
 * the optional auth callbacks with an error code and are logged.
 */
package com.renrirel.knownuggetssdk;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.modelClasses.CustomTokenResponse;
import com.renrirel.knownuggetssdk.modelClasses.KNError;
import com.renrirel.knownuggetssdk.utils.DataUtils;

class CustomTokenListener implements ValueEventListener {

    final KnowNuggetsSDK sdk;
    final Handler timeoutHandler;
    final DatabaseReference reference;
    final Activity activity;
    final KnowNuggetsSDK.SdkAuthCallBacks backs;

    CustomTokenListener(KnowNuggetsSDK sdk, Handler timeoutHandler, DatabaseReference reference, Activity activity, KnowNuggetsSDK.SdkAuthCallBacks backs) {
        this.sdk = sdk;
        this.timeoutHandler = timeoutHandler;
        this.reference = reference;
        this.activity = activity;
        this.backs = backs;
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        if (backs != null) {
            backs.onSdkAuthFailure(new KNError(553, "Failed to Auth."));
        }
        KnowNuggetsSDK.logMessageFor(sdk, activity, "E" + 553);
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        CustomTokenResponse response = dataSnapshot.getValue(CustomTokenResponse.class);
        // Returning here leaves the listener attached, so a later write of a real token at this
        // location is still seen.
        if (response == null || response.getToken().matches("")) {
            return;
        }

        // Clearing and detaching before sign-in keeps a later token write from starting a second
        // sign-in.
        timeoutHandler.removeCallbacksAndMessages(null);
        reference.removeEventListener(CustomTokenListener.this);

//            when token found
        Log.d("KnowNuggetsSDK", "Auth token received");
        Log.d("KnowNuggetsSDK", "Sign in started");

        Handler handler = new Handler();

        DataUtils.savePrimaryOrganization(activity.getApplicationContext(), response.getOrganization());
        FirebaseAuth.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(activity)).signInWithCustomToken(response.getToken())
                .addOnCompleteListener(activity, new SignInCompleteListener(CustomTokenListener.this, handler, response));

        // If sign-in has not completed after 10 * 1000 ms, SignInTimeout reports 564;
        // SignInCompleteListener clears this handler first when it gets a result.
        handler.postDelayed(new SignInTimeout(CustomTokenListener.this, handler), 10 * 1000);
    }
}
