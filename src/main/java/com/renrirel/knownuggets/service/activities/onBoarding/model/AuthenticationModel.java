/*
 * Runs onboarding sign-in as request/response exchanges over the realtime database. Each request
 * is pushed under RPC/<name>/request with a generated key. A listener on RPC/<name>/response/<same
 * key> then waits for the reply. Replies and errors go to the attached presenter, which is checked
 * for null at every callback, so results that arrive after detachPresenter are dropped. The OTP
 * send and verify listeners are kept in fields so the cancel methods can detach them, while the
 * custom-token listener is local and removes itself. Two sign-in methods exchange a custom token
 * for a session on the default app's auth or the SDK app's auth. Progress is written to a log
 * file.
 */
package com.renrirel.knownuggets.service.activities.onBoarding.model;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggets.service.KnowApplication;
import com.renrirel.knownuggets.service.activities.onBoarding.presenter.AuthenticationPresenterContract;
import com.renrirel.knownuggets.service.utils.AccountPrefs;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.utils.FileWriteUtils;

import java.util.HashMap;

public class AuthenticationModel implements AuthenticationModelContract {

    /**
     * Set by each requestOtp call, overwriting the previous pair, so cancelOtpRequest can only
     * detach the listener of the latest request.
     */
    private ValueEventListener requestOTPResponseListener;
    private DatabaseReference requestOTPResponseReference;
    /**
     * Same pattern for validateOtp: both are replaced on every call and read by
     * cancelVerifyOtpRequest.
     */
    private ValueEventListener verifyOTPResponseListener;
    private DatabaseReference verifyOTPResponseReference;

    /**
     * Every callback checks this for null, so results arriving after detachPresenter are dropped
     * rather than delivered.
     */
    private AuthenticationPresenterContract mPresenter;

    private AuthenticationPresenterContract getPresenter() {
        return mPresenter;
    }

    public void attachPresenter(AuthenticationPresenterContract mPresenter) {
        this.mPresenter = mPresenter;
    }

    @Override
    public void cancelOtpRequest() {
        // Both fields stay null until requestOtp has run, so calling this earlier does nothing.
        if (requestOTPResponseReference != null && requestOTPResponseListener != null)
            requestOTPResponseReference.removeEventListener(requestOTPResponseListener);
    }

    @Override
    public void cancelVerifyOtpRequest() {
        // Both stay null until validateOtp has run; after that, only the latest verify listener is
        // detached.
        if (verifyOTPResponseReference != null && verifyOTPResponseListener != null)
            verifyOTPResponseReference.removeEventListener(verifyOTPResponseListener);
    }

    public void detachPresenter() {
        this.mPresenter = null;
    }

    /**
     * Pushes the credentials to RPC/token/request on the database of the SDK's app instance, then
     * listens on RPC/token/response under the same push key. An absent reply maps to a null
     * TokenResponse and is ignored, so the listener keeps waiting until the server writes one. A
     * non-null reply is routed to success or failure by its result flag.
     */
    @Override
    public void requestCustomToken(Context ctx, String googleIdToken, String scoobyToken, String organization) {
        DatabaseReference reference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(ctx)).getReference();
        // push() makes a unique key locally, so the key is known before the write completes and
        // ties the request to its response.
        DatabaseReference dbRef = reference.child("RPC").child("token").child("request").push();
        String pushKey = dbRef.getKey();
        HashMap<String, Object> credentials = new HashMap<>();
        credentials.put("organization", organization);
        credentials.put("scoobyToken", scoobyToken);
        credentials.put("idToken", googleIdToken);
        // Placeholder that the server replaces with its own write time.
        credentials.put("createdAt", ServerValue.TIMESTAMP);
        // The response listener is attached straight after this call without waiting for the write
        // to complete.
        dbRef.setValue(credentials);

        DatabaseReference ref = reference.child("RPC").child("token").child("response").child(pushKey);

        ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                TokenResponse tokenResponse = snapshot.getValue(TokenResponse.class);
                if (tokenResponse != null) {
                    // Removed on the first reply so that later changes at the same path do not
                    // call the presenter again.
                    ref.removeEventListener(this);

                    addLog(KnowApplication.getStaticContext(), "token response success");
                    // A reply that lacks result keeps the default false and is reported as a
                    // failure.
                    if (tokenResponse.isResult()) {
                        addLog(KnowApplication.getStaticContext(), "token response success true");
                        if (getPresenter() != null)
                            getPresenter().onCustomTokenSuccess(tokenResponse.getToken());
                    } else {
                        addLog(KnowApplication.getStaticContext(), "token response success false");
                        if (getPresenter() != null)
                            getPresenter().onCustonTokenFailed();
                    }
                }
            }

            // Runs if the server refuses the listen, for example for lack of read permission; the
            // listener is then inactive and the presenter receives a database error.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                addLog(KnowApplication.getStaticContext(), "token response" + databaseError.getMessage());
                if (getPresenter() != null)
                    getPresenter().onCustomTokenDbError();
            }
        });
    }

    /**
     * Same request/response exchange as requestCustomToken, but on the default database under
     * RPC/secureSendOTP and without a timestamp. The listener is kept in fields so
     * cancelOtpRequest can detach it.
     */
    @Override
    public void requestOtp(String code, String phone) {
        HashMap<String, Object> phoneMap = new HashMap<>();
        phoneMap.put("code", code);
        phoneMap.put("phone", phone);
        DatabaseReference reference = FirebaseDatabase.getInstance()
                .getReference().child("RPC").child("secureSendOTP")
                .child("request").push();
        Log.d("SCOOOBYREF", "" + reference.toString());
        String pushKey = reference.getKey();
        // Only a rejected request write is reported, and it is reported as an invalid phone number
        // whatever its cause.
        Task<Void> response = reference.setValue(phoneMap);

        response.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                if (getPresenter() != null) {
                    getPresenter().onInValidPhoneNumber();
                }


            }
        });

        requestOTPResponseReference = FirebaseDatabase.getInstance()
                .getReference().child("RPC").child("secureSendOTP")
                .child("response").child(pushKey);

        requestOTPResponseListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Any non-null value counts as the reply, and the raw snapshot is passed to the
                // presenter unparsed.
                if (dataSnapshot.getValue() != null) {
                    addLog(KnowApplication.getStaticContext(), "secureSendOTP success");
                    // getRef() is the response location this listener was added to, so this call
                    // detaches it.
                    dataSnapshot.getRef().removeEventListener(this);

                    if (getPresenter() != null) {
                        getPresenter().onValidUserSuccess(dataSnapshot);
                    }


                }
            }

            // A refused listen leaves no active listener, and the presenter gets
            // onValidUserDBerror.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                addLog(KnowApplication.getStaticContext(), "secureSendOTP success " + databaseError.getMessage());

                if (getPresenter() != null) {
                    getPresenter().onValidUserDBerror();
                }

            }
        };
        requestOTPResponseReference.addValueEventListener(requestOTPResponseListener);
    }

    /**
     * Signs into the default FirebaseAuth instance. A sign-in failure is logged and reported to
     * the presenter as a failed sign-in.
     */
    @Override
    public void signInScooby(String customToken, String memberId) {
        // Uses the default app's auth, unlike signInSecondaryDb, which uses the SDK's app
        // instance.
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        Task<AuthResult> authResultTask = mAuth.signInWithCustomToken(customToken);
        authResultTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                addLog(KnowApplication.getStaticContext(), "scooby db auth failure");
                e.printStackTrace();
                if (getPresenter() != null) {
                    getPresenter().onSignInFailed();
                }
            }
        }).addOnSuccessListener(new OnSuccessListener<AuthResult>() {
            @Override
            public void onSuccess(AuthResult authResult) {
                addLog(KnowApplication.getStaticContext(), "scooby db auth success");
                FirebaseUser user = authResult.getUser();
                // Passing true forces a fresh ID token from the server instead of a cached one.
                Task<GetTokenResult> tokenResultTask = user.getIdToken(true);
                tokenResultTask.addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                    @Override
                    public void onSuccess(GetTokenResult getTokenResult) {
                        String token = getTokenResult.getToken();
                        // The token is stored together with the member id before the presenter is
                        // told.
                        AccountPrefs.saveIdToken(token, memberId);
                        if (getPresenter() != null) {
                            getPresenter().onScoobyTokenIdSuccess(token);
                        }


                    }
                }).addOnFailureListener(new OnFailureListener() {
                    // A failed token fetch is reported with the same onSignInFailed call as a
                    // failed sign-in.
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        addLog(KnowApplication.getStaticContext(), "token failure");
                        if (getPresenter() != null) {
                            getPresenter().onSignInFailed();
                        }
                    }
                });
            }
        });

    }

    /**
     * Signs the custom token into the auth of the SDK's app instance, the same app whose database
     * requestCustomToken uses. Success passes no token to the presenter.
     */
    @Override
    public void signInSecondaryDb(Context ctx, String customToken) {
        FirebaseAuth secondaryMainAuth = FirebaseAuth.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(ctx));
        Task<AuthResult> authResultTask = secondaryMainAuth.signInWithCustomToken(customToken);
        authResultTask.addOnSuccessListener(new OnSuccessListener<AuthResult>() {
            @Override
            public void onSuccess(AuthResult authResult) {
                addLog(ctx, "secondary db auth success");

                if (getPresenter() != null) {
                    getPresenter().onSignInSuccess();
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                addLog(ctx, "secondary db" + e.getMessage());

                if (getPresenter() != null) {
                    getPresenter().onSignInFailed();

                }

            }
        });
    }

    /**
     * Pushes code, phone and OTP with a server timestamp to RPC/secureVerifyOTP/request on the
     * default database, then waits on the response path under the same key. The listener pair is
     * kept for cancelVerifyOtpRequest.
     */
    @Override
    public void validateOtp(String code, String phone, String otp) {
        DatabaseReference mRootDBRef = FirebaseDatabase
                .getInstance().getReference();


        DatabaseReference dbRef = mRootDBRef.child("RPC").child("secureVerifyOTP").child("request").push();
        String pushKey = dbRef.getKey();

        HashMap<String, Object> credentials = new HashMap<>();
        credentials.put("code", code);
        credentials.put("phone", phone);
        credentials.put("otp", otp);
        credentials.put("createdAt", ServerValue.TIMESTAMP);
        dbRef.setValue(credentials);

        verifyOTPResponseReference = mRootDBRef.child("RPC").child("secureVerifyOTP").child("response").child(pushKey);

        verifyOTPResponseListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    // Detached on the first non-null reply, as in requestOtp.
                    dataSnapshot.getRef().removeEventListener(this);

                    addLog(KnowApplication.getStaticContext(), "secureVerifyOTP success");
                    if (getPresenter() != null) {
                        // The second argument is code and phone joined with no separator: code
                        // "44" and phone "12345" give "4412345".
                        getPresenter().onVerifyOtpSuccess(dataSnapshot, code + phone);
                    }


                }
            }

            // A refused listen ends this listener, and the presenter gets a database error.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                addLog(KnowApplication.getStaticContext(), "secureVerifyOTP" + databaseError.getMessage());
                if (getPresenter() != null) {
                    getPresenter().onVerifyOtpDBerror();
                }

            }
        };
        verifyOTPResponseReference.addValueEventListener(verifyOTPResponseListener);


    }

    /**
     * Writes the message to KNOW_AUTH.txt through the SDK's file helper. Any exception is printed
     * and swallowed so that a logging failure does not propagate into the auth callback that
     * called it.
     */
    public static void addLog(Context ctx, String log) {
        try {
            FileWriteUtils.writeToFile(log, "KNOW_AUTH.txt", ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
