/*
 * Runs a user search as a request and response exchange over Firebase Realtime Database.
 * searchUsers writes a request under RPC/search/request with a generated push key, then listens on
 * RPC/search/response under that same key. The helper keeps one live response reference and
 * listener, and removes the previous pair before each new search. ResponseListener parses the
 * response node, hands the users to the caller's UserSearchDbListener, and detaches itself once
 * results arrive or the listen is cancelled. The companion methods add or delete a timestamped
 * recent share contact for the current user within the organization.
 */
package com.renrirel.knownuggetssdk.activities.userSearch.model

import android.content.Context
import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.activities.userSearch.data.UserSearchResponse
import com.renrirel.knownuggetssdk.utils.DataUtils

class UserSearchDbHelper {

    lateinit var mUserSearchResponseRef: DatabaseReference
    lateinit var mUserSearchListener: ValueEventListener

    fun searchUsers(
            context: Context,
            isSupervisor: Boolean,
            isKiosk: Boolean,
            searchQuery: String,
            searchView: String,
            userSearchDbListener: UserSearchDbListener,
    ) {

        val currentUser = DataUtils.getUser(context)
        val database = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
        val requestRef = database.reference
                .child("RPC")
                .child("search")
                .child("request")
                .push()
        // push() makes the key on the client, so it is set here, and the same key names the
        // response node further down.
        val searchId = requestRef.key!!

        Log.d("searchId", searchId)

        val includeFields = arrayListOf("avatar", "hasPhone", "location")

        // For the new_shift view the request asks for one more field, giving [avatar, hasPhone,
        // location, jobType].
        if (searchView == "new_shift") {
            includeFields.add("jobType")
        }

        // False flags become null, and Firebase drops null children, so isKiosk and isSupervisor
        // are written only when true; createdAt is filled with the server's time.
        val search = mapOf(
               "query" to searchQuery,
               "organization" to currentUser.organization,
               "type" to "users",
               "authUUID" to currentUser.key,
               "createdAt" to ServerValue.TIMESTAMP,
               "isMobile" to true,
               "isKiosk" to if (isKiosk) true else null,
               "isSupervisor" to if (isSupervisor) true else null,
               "view" to searchView,
               "include" to includeFields
        )

        // The write is not awaited; the listener attached below just fires when the response node
        // appears.
        requestRef.setValue(search)

        // Clean up previous listener if exists
        if (::mUserSearchListener.isInitialized && ::mUserSearchResponseRef.isInitialized) {
            // Both lateinit fields are checked because reading an unset one throws; detaching here
            // keeps a late reply to the old search from reaching its callback.
            mUserSearchResponseRef.removeEventListener(mUserSearchListener)
        }

        mUserSearchResponseRef = database.reference
                .child("RPC")
                .child("search")
                .child("response")
                .child(searchId)

        // The helper is passed in so the listener can detach itself from the current response
        // reference.
        mUserSearchListener = ResponseListener(userSearchDbListener, this)

        mUserSearchResponseRef.addValueEventListener(mUserSearchListener)
    }


    /**
     * Listens on one response node and reports to one callback, removing itself through the
     * helper's stored reference.
     */
    class ResponseListener(
        private val callback: UserSearchDbListener,
        private val helper: UserSearchDbHelper // Reference to parent helper to remove listener
    ) : ValueEventListener {

        /**
         * The caller gets no callback on cancel; the listener only detaches.
         */
        override fun onCancelled(error: DatabaseError) {
            helper.mUserSearchResponseRef.removeEventListener(this)
        }

        /**
         * While the response node is empty, or has no results, the no-argument callback runs and
         * listening goes on; a parsed list is reported once and then the listener detaches.
         */
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            Log.d("userSearchValue", "${dataSnapshot.value}")
            if (dataSnapshot.value != null) {
                val userSearchResponse = dataSnapshot.getValue(UserSearchResponse::class.java)
                val results = userSearchResponse?.results

                if (results != null) {
                    callback.onUserSearchResult(results)
                    helper.mUserSearchResponseRef.removeEventListener(this)
                } else {
                    callback.onUserSearchResult()
                }
            } else {
                callback.onUserSearchResult()
            }
        }
    }

    companion object {


        /**
         * Maps selectedUserID to server time under recentShareContacts for this organization and
         * user; updateChildren merges, so other contacts stay and a repeated ID only gets a new
         * timestamp.
         */
        fun addRecentShareContact(selectedUserID: String, context: Context) {

            val organization = DataUtils.getOrganization(context)

            val recentContactRef = Helper.clientOrgRef(context).child(organization).child("recentShareContacts").child(Helper.getUserUid(context))

            val newUser = mapOf(selectedUserID to ServerValue.TIMESTAMP)

            recentContactRef.updateChildren(newUser)

        }

        /**
         * Deletes only this contact's entry, leaving the user's other recent contacts.
         */
        fun removeRecentShareContact(selectedUserID: String, context: Context) {

            val organization = DataUtils.getOrganization(context)

            val recentContactRef = Helper.clientOrgRef(context).child(organization).child("recentShareContacts").child(Helper.getUserUid(context)).child(selectedUserID)

            recentContactRef.removeValue()

        }



    }

}
