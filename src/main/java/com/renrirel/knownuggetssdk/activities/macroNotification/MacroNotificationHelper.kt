/*
 * Records one compliment analytics event in two independent writes through the same client
 * organization reference. First it resolves the user id and pushes a new event record under
 * "analyticsRequest" with a server-side timestamp. Then, only when both the organization id and
 * the key are non-empty, it stamps a device-clock time on that user's compliment entry. The first
 * push happens even when the second write is skipped.
 */
package com.renrirel.knownuggetssdk.activities.macroNotification

import android.content.Context
import com.google.firebase.database.ServerValue
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.utils.DataUtils
import java.util.Calendar

abstract class MacroNotificationHelper {

    companion object {
        /**
         * isConsumed selects both the event label ("consumed" or "received") and which timestamp
         * field is written on the compliment entry.
         */
        fun raiseComplimentAnalytics(context: Context, key: String, isConsumed: Boolean, userId : String) {
            // An empty user id stands for the signed-in user
            val uid = if (userId.isEmpty()){
                Helper.getUserUid(context)
            } else{
                userId
            }

            val organizationId = DataUtils.getOrganization(context)
            // createdAt uses ServerValue.TIMESTAMP, so the database fills in its own time. The
            // consumedAt and receivedAt values below come from the device clock instead.
            val analyticsHashMap = mapOf(
                    Pair("nuggetId", key),
                    Pair("userId", uid),
                    Pair("event", if (isConsumed) "consumed" else "received"),
                    Pair("createdAt", ServerValue.TIMESTAMP),
                    Pair("nuggetType", "compliment"),
                    Pair("organization", organizationId)
            )
            Helper.clientOrgRef(context).child("analyticsRequest").push().setValue(analyticsHashMap)

            // Both ids become path segments below, so an empty organization or key skips the
            // per-user write entirely.
            if (!organizationId.isNullOrEmpty() && key.isNotEmpty()) {
                // The path ends in "received"/key for both events, so consuming and receiving
                // update the same node.
                val complimentAnalyticsRef = Helper.clientOrgRef(context).child(organizationId).child("compliments").child(uid).child("received").child(key)
                if (isConsumed) {
                    val complimentHashMap = mapOf(
                            Pair("consumedAt", Calendar.getInstance().timeInMillis)
                    )
                    // updateChildren merges only consumedAt, leaving an earlier receivedAt on the
                    // same node in place.
                    complimentAnalyticsRef.updateChildren(complimentHashMap as Map<String, Any?>)

                } else {
                    val complimentHashMap = mapOf(
                            Pair("receivedAt", Calendar.getInstance().timeInMillis)
                    )
                    complimentAnalyticsRef.updateChildren(complimentHashMap as Map<String, Any?>)
                }
            }

        }
    }
}
