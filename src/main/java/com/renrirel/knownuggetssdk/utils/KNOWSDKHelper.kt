package com.renrirel.knownuggetssdk.utils

import android.content.Context
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.KnowNuggetsSDK

/**
 * Reads for the public SDK calls that have no view of their own.
 */
class KNOWSDKHelper {
    companion object {
        /**
         * Reads the signed-in user's tags once, from {org}/users/{uid}/tags, e.g.
         * {"dept": ["sales"], "role": ["lead"]}. No tags, or a failed read, call onTagsFailed.
         */
        fun getTags(context: Context, tagsCallback: KnowNuggetsSDK.TagsCallback) {
            val organization = DataUtils.getOrganization(context)
            if (organization.isNullOrEmpty()) {
                tagsCallback.onTagsFailed()
                return
            }
            Helper.clientOrgRef(context).child(organization).child("users")
                .child(Helper.getUserUid(context)).child("tags")
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        val value = snapshot.value
                        if (value is Map<*, *>) {
                            val tags = HashMap<String, Any>()
                            for ((key, tag) in value) {
                                if (key is String && tag != null) tags[key] = tag
                            }
                            tagsCallback.onTagsSuccess(tags)
                        } else {
                            tagsCallback.onTagsFailed()
                        }
                    }

                    override fun onCancelled(error: DatabaseError) {
                        tagsCallback.onTagsFailed()
                    }
                })
        }
    }
}
