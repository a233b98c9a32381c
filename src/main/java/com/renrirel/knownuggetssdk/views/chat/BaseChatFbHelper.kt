/*
 * Sends a chat search request through the Firebase Realtime Database and listens for its answer.
 * raiseSearchRPC writes a request under RPC/search/request with a generated key. It then watches
 * RPC/search/response/<same key> and forwards each value to the given ChatSearchRPCCallback. The
 * companion holds one current listener and reference, so each new call detaches the previous
 * search's listener before registering its own, and only the latest search keeps reporting.
 */
package com.renrirel.knownuggetssdk.views.chat

import android.content.Context
import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.modelClasses.User
import com.renrirel.knownuggetssdk.utils.DataUtils

open class BaseChatFbHelper {
    companion object{
        /**
         * Assigned together with mUserSearchResponseRef on every call and unset before the first
         * one, which is why both are checked with isInitialized before removal.
         */
        lateinit var mUserSearchListener: ValueEventListener
        lateinit var mUserSearchResponseRef: DatabaseReference


        fun raiseSearchRPC(
            context: Context, query: String, chatId: String,
            chatSearchRPCCallback: ChatSearchRPCCallback
        ) {
            val user: User = DataUtils.getUser(context)

            val rpcRootRef: FirebaseDatabase =
                FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))

            val rootRef: DatabaseReference = rpcRootRef.reference
            val rpcRef = rootRef.child("RPC").child("search").child("request")
            // push() makes a unique child key on the client, and that same key names the response
            // node watched below, pairing request and answer.
            val postRef: DatabaseReference = rpcRef.push()
            val searchId = postRef.key as String
            Log.d("searchId", "" + searchId)

            // createdAt holds the server-timestamp placeholder, which the database replaces with
            // its own time when the write lands.
            postRef.setValue(
                mapOf(
                    "query" to query,
                    "organization" to user.organization,
                    "type" to "chat",
                    "authUUID" to user.key,
                    "createdAt" to ServerValue.TIMESTAMP,
                    "chatId" to chatId,
                    "isMobile" to true
                )
            )


            // Stop listening to the response of a previous search
            if (::mUserSearchListener.isInitialized && ::mUserSearchResponseRef.isInitialized) {
                mUserSearchResponseRef.removeEventListener(mUserSearchListener)
            }

            mUserSearchResponseRef =
                FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).reference.child("RPC")
                    .child("search").child("response").child(searchId)
            // A value listener fires once with the current contents and again on every change
            // until removed, so the callback can run several times per search, including early
            // with no data before any response exists.
            mUserSearchListener = object : ValueEventListener {
                // A cancelled listen, for example a denied read, is reported the same way as an
                // empty result.
                override fun onCancelled(databaseError: DatabaseError) {
                    chatSearchRPCCallback.onChatResponse()
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    val userSearchValue = dataSnapshot.value
                    Log.d("userSearchValue", "" + userSearchValue)
                    // Only a map-shaped value is passed on; null, a plain string or a list all end
                    // in onChatResponse with its default null.
                    if (dataSnapshot.value != null && dataSnapshot.value is HashMap<*, *>) {
                        chatSearchRPCCallback.onChatResponse(if (dataSnapshot.value is HashMap<*, *>) dataSnapshot.value as HashMap<*, *> else null)
                    } else {
                        chatSearchRPCCallback.onChatResponse()
                    }
                }
            }
            mUserSearchResponseRef.addValueEventListener(mUserSearchListener)
        }
    }
}
