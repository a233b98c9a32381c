/*
 * Saves a user's chosen language id to the Firebase Realtime Database of the SDK's app instance,
 * for either a course or a survey nugget. Both methods write nothing unless the user is
 * authenticated, a user record exists, and neither the organization nor the target id is empty.
 * The write uses updateChildren with only a "lang" key, so other fields already stored under the
 * same node are kept.
 */
package com.renrirel.knownuggetssdk.lms.views.CourseLanguageSelection

import android.content.Context

import com.google.firebase.database.FirebaseDatabase
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.utils.DataUtils

class LangSelectionFbHelper {

    companion object {

        fun saveLanguageId(context: Context, langId: String, lmsId: String,isCompletedFeed:Boolean=false) {
            if (Helper.isAuthenticated(context) && Helper.getUser(context) != null) {
                val org = DataUtils.getOrganization(context)
                if (org.isNullOrEmpty() || lmsId.isEmpty())
                    return
                // The course path is clientOrganizations/<org>/<userFeed or
                // completedFeed>/<uid>/courses/<lmsId>; isCompletedFeed defaults to false, which
                // selects userFeed.
                FirebaseDatabase.getInstance(
                    KnowNuggetsSDK.getInstance().getAppInstance(context)
                ).reference
                    .child("clientOrganizations")
                    .child(org)
                    .child(if(isCompletedFeed)"completedFeed" else "userFeed")
                    .child(Helper.getUserUid(context))
                    .child("courses")
                    .child(lmsId)
                    .updateChildren(mapOf("lang" to langId))
            }
        }

        fun saveSurveyLanguageId(context: Context, langId: String, nuggetId: String) {
            if (Helper.isAuthenticated(context) && Helper.getUser(context) != null) {
                val org = DataUtils.getOrganization(context)
                if (org.isNullOrEmpty() || nuggetId.isEmpty())
                    return
                // The survey path is feed/<uid>/<nuggetId> and does not include the organization,
                // yet an empty organization still stops the write.
                FirebaseDatabase.getInstance(
                    KnowNuggetsSDK.getInstance().getAppInstance(context)
                ).reference
                    .child("feed")
                    .child(Helper.getUserUid(context))
                    .child(nuggetId)
                    .updateChildren(mapOf("lang" to langId))
            }
        }
    }
}
