/*
 * Loads the organization's active roles once from Firebase Realtime Database and passes them to
 * callbacks. The query orders that organization's roles node by isActive, keeps only true values
 * and reads one snapshot. Each child becomes a Roles whose id is set to the child key. The raw map
 * goes to onSuccessMap after the list has been delivered, and a cancelled read becomes an
 * Exception for onFailure.
 */
package com.renrirel.knownuggetssdk.views.share.repository

import android.content.Context
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.utils.DataUtils
import com.renrirel.knownuggetssdk.views.share.model.Roles

class RolesRepository {

    fun fetchRoles(
        context: Context,
        onSuccess: (List<Roles>) -> Unit,
        onFailure: (Exception) -> Unit,
        onSuccessMap: (HashMap<String, Any>) -> Unit = {}
    ) {
        val organization = DataUtils.getOrganization(context)
        val query = Helper.clientOrgRef(context).child(organization).child("roles")
            .orderByChild("isActive")
            .equalTo(true)

        // Keeps this query's data cached locally and refreshed, so the single read can be answered
        // from the local copy.
        query.keepSynced(true)

        query.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // When no role is active the value is null, and onSuccess gets an empty list.
                if (snapshot.value != null) {
                    val rolesList = mutableListOf<Roles>()
                    for (dataSnapshot in snapshot.children) {
                        // Children that map to null are skipped.
                        val userModel = dataSnapshot.getValue(Roles::class.java)
                        // The stored record does not carry its own key, so the child key is copied
                        // into id.
                        if (userModel != null) rolesList.add(userModel.apply { id = dataSnapshot.key!! })
                    }
                    onSuccess(rolesList)

                    // onSuccessMap runs only after onSuccess, and only when the value deserializes
                    // as a HashMap.
                    if (snapshot.value is HashMap<*, *>) {
                        @Suppress("UNCHECKED_CAST")
                        onSuccessMap(snapshot.value as HashMap<String, Any>)
                    }
                } else {
                    onSuccess(mutableListOf())
                }
            }

            override fun onCancelled(error: DatabaseError) {
                // Only the error message is kept; the error code is dropped.
                onFailure(Exception(error.message))
            }
        })
    }
}
