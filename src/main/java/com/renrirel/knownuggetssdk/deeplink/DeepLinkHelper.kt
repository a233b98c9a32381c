/*
 * Turns a deep link URI into a Bundle for a DeepLinkCallback. handleDeeplink reads the org key,
 * classification and nugget id from the path. It then takes the org's detail map from
 * SharePrefUtils or, when none is cached, reads it once from the Firebase Realtime Database under
 * orgs/<key>. resolveDeeplink maps the classification to a type string and looks up the matching
 * key in the org list saved in shared preferences. The callback may therefore run synchronously or
 * later from the database listener.
 */
package com.renrirel.knownuggetssdk.deeplink

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.google.gson.reflect.TypeToken
import com.renrirel.knownuggetssdk.utils.GsonWrapper
import com.renrirel.knownuggetssdk.utils.SharePrefUtils

object DeepLinkHelper {

    /**
     * Joins the three parts with the "_-_" separator; a null orgId or envId is rendered by the
     * string template as the text "null".
     */
    private fun getOrgEnvCombo(
        phoneNumber: String, orgId: String? = "", envId: String? = ""
    ): String {
        return "${phoneNumber}_-_${orgId}_-_${envId}"
    }

    /**
     * Builds the combo string from the map's phone, orgId and env entries and returns the first
     * saved org-list key that contains it as a substring. It returns "" when the list is absent,
     * empty or has no match. Example: phone "+15550100", orgId "o1", env "prod" gives
     * "15550100_-_o1_-_prod". Iteration follows HashMap order, so when several keys match, which
     * one is returned is not fixed.
     */
    private fun getOrgId(context: Context, data: HashMap<String, Any>): String {

        val phone = data["phone"] as? String
        val orgId = data["orgId"] as? String
        val envId = data["env"] as? String

        val modifiedPhoneNumber = if (phone.isNullOrEmpty()) {
            ""
        } else {
            getPhoneNumberWithoutPlus(phone)
        }
        val orgListJSON = getAllOrgList(context)
        val orgEnvStr = getOrgEnvCombo(modifiedPhoneNumber, orgId, envId)
        if (orgListJSON != null && orgListJSON.size > 0) {
            val iter: MutableIterator<Any?> = orgListJSON.keys.iterator()
            var key: String
            while (iter.hasNext()) {
                key = iter.next() as String
                if (orgEnvStr.let { key.contains(it) }) {
                    Log.d("ORGKEY", key)
                    return key
                }
            }

        }
        return ""
    }

    /**
     * Drops the first character whatever it is, so "+15550100" becomes "15550100"; empty input
     * returns "".
     */
    private fun getPhoneNumberWithoutPlus(phoneNumber: String): String {
        var modifiedStr = StringBuilder(phoneNumber)
        if (modifiedStr.isNotEmpty()) {
            modifiedStr.deleteCharAt(0)
            return modifiedStr.toString()
        }
        return ""
    }

    internal fun resolveDeeplink(
        orgId: String?,
        classification: String?,
        nuggetId: String?,
        map: HashMap<String, Any>,
        deepLinkCallback: DeepLinkCallback?, context: Context
    ) {
        // Nothing is delivered when all three path values are null or empty; otherwise the
        // callback is called synchronously with the bundle.
        if (!orgId.isNullOrEmpty() || !classification.isNullOrEmpty() || (!nuggetId.isNullOrEmpty())) {
            val bundle = Bundle()
            // Unknown or null classifications map to an empty type; "form" and "forms" share one
            // type, as do "general" and "training".
            val firebase_type = when (classification) {
                "forms" -> "new_form_shared"
                "guides" -> "guides"
                "course" -> "new_course_shared"
                "general" -> "new_nugget_shared"
                "courses" -> "new_lms_shared"
                "form" -> "new_form_shared"
                "bites" -> "new_bites_shared"
                "training" -> "new_nugget_shared"
                else -> ""
            }
            bundle.putString("nuggetId", nuggetId)
            bundle.putString("authorId", "ab")
            // Only "guides" is renamed, to "sop"; every other classification, including null, is
            // passed through unchanged.
            bundle.putString("classificationType", if (classification.equals("guides")) "sop" else classification)
            bundle.putString("type", firebase_type)
            // Resolved against the locally saved org list, not against the map's own contents
            // beyond phone, orgId and env; empty string when nothing matches.
            bundle.putString("notificationForOrg", getOrgId(context, map))
            deepLinkCallback?.onDeepLinkSuccess(bundle)
        }
    }

    /**
     * Parses the JSON saved under "all_org_id" in the "Knownuggets" preferences into a map whose
     * keys are the combo strings matched by getOrgId; returns null when nothing is stored.
     */
    fun getAllOrgList(context: Context): HashMap<*, *>? {
        val g = GsonWrapper.newInstance()
        val orgTypeToken = object : TypeToken<HashMap<String, HashMap<String, String>>>() {}.type
        val orgListString = SharePrefUtils.getString(
            context, "Knownuggets", "all_org_id", ""
        )
        return if (orgListString.isNotEmpty()) {
            return g.fromJson<HashMap<*, *>>(orgListString, orgTypeToken)
        } else {
            null
        }
    }

    fun getOrgDetailFromScooby(
        context: Context, orgKey: String, orgDetailCallback: OrgDetailCallback?
    ) {
        val databaseReference = FirebaseDatabase.getInstance().reference
        val query: Query = databaseReference.child("orgs").child(orgKey)

        // addListenerForSingleValueEvent reads the org node once and then detaches, so later
        // changes to the org node do not fire it again.
        query.addListenerForSingleValueEvent(object : ValueEventListener {
            // Only a non-null map value is forwarded; a missing node or a value of another type
            // ends the read without calling the callback.
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val value = dataSnapshot.value
                if (value != null) {
                    if (value is HashMap<*, *>) {
                        orgDetailCallback?.onOrgDetailReceived(value as HashMap<String, Any>)
                    }
                }
            }

            // Errors are dropped here, so on a cancelled read the OrgDetailCallback is never
            // called.
            override fun onCancelled(databaseError: DatabaseError) {
            }
        })
    }

    fun handleDeeplink(context: Context, path: Uri, deepLinkCallback: DeepLinkCallback) {
        var index = 0
        var orgId: String? = ""
        var classification: String? = ""
        var nuggetId: String? = ""
        // Every "dl" segment is skipped and the rest are taken by position: /dl/org1/course/n42
        // gives orgId "org1", classification "course", nuggetId "n42". Segments past the third are
        // ignored, and missing ones keep "".
        path.pathSegments.filter { it != "dl" }.forEachIndexed { _, s ->
            when (index) {
                0 -> {
                    orgId = s
                    Log.d("DeepLink orgKey", s)
                }
                1 -> {
                    classification = s
                    Log.d("DeepLink cT", s)
                }
                2 -> {
                    nuggetId = s
                    Log.d("DeepLink nuggetId", s)
                }
            }
            index++

        }
        // A non-empty cached map for this org is used directly; otherwise resolution waits for the
        // one-time database read, so the callback fires asynchronously or not at all.
        if (SharePrefUtils.getMap(orgId) != null && SharePrefUtils.getMap(orgId).isNotEmpty()) {
            resolveDeeplink(orgId, classification, nuggetId, SharePrefUtils.getMap(orgId), deepLinkCallback, context)
        } else {
            getOrgDetailFromScooby(context, orgId!!, object : OrgDetailCallback {
                override fun onOrgDetailReceived(orgMap: HashMap<String, Any>) {
                    resolveDeeplink(orgId, classification, nuggetId, orgMap, deepLinkCallback, context)
                }
            })
        }
    }

}
