/*
 * Resolves the root reference of the Realtime Database tied to the SDK's app instance for the
 * given context, callable without creating a helper.
 */
package com.renrirel.knownuggetssdk.lms.views.CourseDbRef

import android.content.Context

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.renrirel.knownuggetssdk.KnowNuggetsSDK

class CourseDBRefHelper {
    companion object {
        fun getSecDbRef(context: Context?): DatabaseReference {
            return FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).reference
        }
    }
}
