package com.renrirel.knownuggets.service.utils;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;

/**
 * App-level session helpers.
 */
public class KNHelper {

    /**
     * Signs the user out of the default (account) app, whose token resolves the orgs at sign-in.
     */
    public static void signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
    }
}
