/*
 * Handles the result of custom-token sign-in, then loads the signed-in user's record. It cancels
 * the sign-in timeout and reports 550 if sign-in failed or 551 if the uid is empty. Otherwise it
 * reads clientOrganizations/{organization}/users/{uid} once with a UserResolveListener, raced
 * against a ten-second UserResolveTimeout on a new handler. The callbacks, SDK and activity used
 * down this chain all come from the tokenListener field.
 */
package com.renrirel.knownuggetssdk;

import android.os.Handler;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.renrirel.knownuggetssdk.modelClasses.CustomTokenResponse;
import com.renrirel.knownuggetssdk.modelClasses.KNError;

class SignInCompleteListener implements OnCompleteListener {
    final CustomTokenListener tokenListener;
    final Handler timeoutHandler;
    final CustomTokenResponse response;

    SignInCompleteListener(CustomTokenListener tokenListener, Handler timeoutHandler, CustomTokenResponse response) {
        this.tokenListener = tokenListener;
        this.timeoutHandler = timeoutHandler;
        this.response = response;
    }

    @Override
    public void onComplete(Task task) {
        // This runs before the success check, so SignInTimeout cannot also report 564 once any
        // result has arrived.
        timeoutHandler.removeCallbacksAndMessages(null);

        if (!task.isSuccessful()) {
            if (tokenListener.backs != null)
                tokenListener.backs.onSdkAuthFailure(new KNError(550, "Couldn't Sign in."));
            KnowNuggetsSDK.logMessageFor(tokenListener.sdk, tokenListener.activity, "E" + 550);
            return;
        }

        FirebaseUser user = ((AuthResult) task.getResult()).getUser();
        Log.d("AuthExperiment", "Sign in completed");
        if (user.getUid().isEmpty()) {
            if (tokenListener.backs != null)
                tokenListener.backs.onSdkAuthFailure(new KNError(551, "Couldn't fetch user id."));
            KnowNuggetsSDK.logMessageFor(tokenListener.sdk, tokenListener.activity, "E" + 551);
            return;
        }

//        Uid valid if uid found
        Handler handler = new Handler();
        // The organization comes from the token response. For example, organization o1 and uid u1
        // read clientOrganizations/o1/users/u1.
        DatabaseReference ref = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(tokenListener.activity.getApplicationContext())).getReference()
                .child("clientOrganizations")
                .child(response.getOrganization())
                .child("users").child(user.getUid());

        // The timeout is given this same listener object so it can detach exactly this one.
        UserResolveListener resolveListener = new UserResolveListener(SignInCompleteListener.this, handler, user);

        ref.addListenerForSingleValueEvent(resolveListener);

        handler.postDelayed(new UserResolveTimeout(SignInCompleteListener.this, ref, resolveListener, handler), 10 * 1000);

    }
}
