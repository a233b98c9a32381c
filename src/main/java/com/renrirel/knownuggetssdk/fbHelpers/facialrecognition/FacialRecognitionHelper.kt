/*
 * Sends a facial recognition request for an image URL and passes the matching response to a
 * FacialRecognitionCallback. requestFacialRecognition writes the request under a new push key
 * beneath RPC/facialRecognition/request and listens on the same key beneath
 * RPC/facialRecognition/response. The companion holds one response reference and one listener,
 * shared across calls, so only the latest request is watched. Each new request first detaches the
 * previous listener. The listener stays attached after a response arrives, so callers stop
 * listening with removeFacialRecognitionListener.
 */
package com.renrirel.knownuggetssdk.fbHelpers.facialrecognition

import android.content.Context

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.utils.DataUtils

class FacialRecognitionHelper {
    companion object {
        private lateinit var responseRef: DatabaseReference
        private lateinit var responseListener: ValueEventListener

        fun removeFacialRecognitionListener() {
            // These checks let this run before any request has been made, while both lateinit
            // fields are still unset.
            if (::responseListener.isInitialized && ::responseRef.isInitialized) {
                responseRef.removeEventListener(responseListener)
            }
        }

        fun requestFacialRecognition(imageURL: String, userId: String?, facialRecognitionCallback: FacialRecognitionCallback, context: Context) {
            val organization: String? = DataUtils.getOrganization(context)
            // Without an organization nothing is written and the callback is never invoked.
            if (organization.isNullOrEmpty()) return

            val requestRef: DatabaseReference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).reference
                    .child("RPC").child("facialRecognition").child("request").push()
            val key: String? = requestRef.key
            val map: MutableMap<String, Any?> = mutableMapOf()
            map["createdAt"] = ServerValue.TIMESTAMP
            map["imgURL"] = imageURL
            map["organization"] = organization
            map["requesterId"] = Helper.getUserUid(context)
            map["userId"] = userId
            requestRef.setValue(map)

            // The response is written under the same key as the request
            val responseRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).reference
                    .child("RPC").child("facialRecognition").child("response")

            // This must run before the fields are reassigned below, because it detaches whatever
            // listener and reference they currently hold.
            removeFacialRecognitionListener()
            // Qualified with the class name because the local responseRef shadows the field.
            FacialRecognitionHelper.responseRef = responseRef.child(key!!)

            responseListener = object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // Runs for the initial null value and again on each change to the response
                    // node, so onSuccess can fire more than once per request.
                    if (dataSnapshot.value != null) {
                        val map: HashMap<*, *> = dataSnapshot.value as HashMap<*, *>
                        facialRecognitionCallback?.onSuccess(map)
                    }
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    // Reached when the read is cancelled, for example when database rules deny it.
                    // No further onSuccess follows from this listener.
                    facialRecognitionCallback?.onFailed()
                }
            }
            FacialRecognitionHelper.responseRef.addValueEventListener(responseListener)
        }
    }
}
