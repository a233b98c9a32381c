/*
 * Sends a category filter request through Firebase Realtime Database and streams the reply back as
 * feed items. feedFilterRPC writes the request under a new push key below
 * RPC/filterCategories/request, then listens on the response node under that same key, which is
 * what pairs the two. Each result map goes through mapToFeedItemModel and reaches the
 * FilterDataListener one item at a time, and failures go to its cancelled callback.
 */
package com.renrirel.knownuggetssdk.views.categories

import android.content.Context
import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.modelClasses.feed.FeedItemModel
import com.renrirel.knownuggetssdk.utils.DataUtils
import java.util.TimeZone

class KNCategoriesRPCHelper {

    fun feedFilterRPC(
        context: Context,
        classificationType: String,
        currentOffset: Int,
        isPinned: Boolean,
        categoryId: String,
        filterDataListener: FilterDataListener
    ) {

        val uid = Helper.getUserUid(context)

        // The server fills in st when the write lands, while dt is the device clock. tzOffset is
        // in seconds and includes any daylight saving now in effect: UTC+05:30 gives 19800000 ms /
        // 1000 = 19800.
        val requestData = mapOf(
            "userId" to uid,
            "organization" to DataUtils.getOrganization(context),
            "classificationType" to classificationType,
            "limit" to 21,
            "offset" to currentOffset,
            "isPinned" to isPinned,
            "catId" to categoryId,
            "st" to ServerValue.TIMESTAMP,
            "dt" to System.currentTimeMillis(),
            "tzOffset" to TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000,
            "tz" to TimeZone.getDefault().id
        )

        val rpcRequestRef =
            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .reference.child("RPC").child("filterCategories").child("request").push()

        // The push key is read before the write so that the response path below can be built from
        // the same key.
        val rpcResponseKey: String = rpcRequestRef.key!!
        rpcRequestRef.setValue(requestData)

        val rpcResponseReference =
            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .reference.child("RPC").child("filterCategories").child("response")
                .child(rpcResponseKey)

        rpcResponseReference.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(ds: DataSnapshot) {
                Log.d("filterResult", "" + ds.value)
                // The listener is removed only once a map arrives; a null value keeps listening
                // without reporting anything.
                if (ds.value != null && ds.value is HashMap<*, *>) {
                    val receivedResponse = ds.value as Map<*, *>
                    // Only a Boolean true in success together with a results key counts as
                    // success; a missing, non-Boolean or false flag reports cancelled.
                    if (receivedResponse["success"] is Boolean) {
                        if (receivedResponse["success"] as Boolean) {
                            if (receivedResponse.containsKey("results")) {
                                val resultList =
                                    receivedResponse["results"] as ArrayList<HashMap<String, Any>>
                                // There is one callback per result, in list order, and an empty
                                // list gives no callbacks at all, not even the cancelled one.
                                for (item in resultList) {

                                    filterDataListener.onFilterDataReceived(mapToFeedItemModel(item))
                                }
                            } else {
                                filterDataListener.onFilteredDataCancelled()
                            }
                        } else {
                            filterDataListener.onFilteredDataCancelled()
                        }
                    } else {
                        filterDataListener.onFilteredDataCancelled()
                    }
                    // Detaching here ends the exchange after the first map reply, whichever branch
                    // above ran.
                    rpcResponseReference.removeEventListener(this)
                } else if (ds.value != null) {
                    filterDataListener.onFilteredDataCancelled()
                }
            }

            override fun onCancelled(error: DatabaseError) {
                filterDataListener.onFilteredDataCancelled()
            }
        })
    }

    /**
     * Only keys present in the map are copied, so absent keys keep FeedItemModel's defaults;
     * present keys of the wrong type fall back to "" or 0L.
     */
    fun mapToFeedItemModel(map: Map<String, Any>): FeedItemModel {
        return FeedItemModel().apply {
            if (map.containsKey("id")) {
                key = map["id"] as? String ?: ""
            }
            if (map.containsKey("userId")) {
                author = map["userId"] as? String ?: ""
            }
            if (map.containsKey("ct")) {
                classificationType = map["ct"] as? String ?: ""
            }
            if (map.containsKey("createdAt")) {
                createdAt = (map["createdAt"] as? Number)?.toLong() ?: 0L
            }
            if (map.containsKey("refreshedAt")) {
                refreshedAt = (map["refreshedAt"] as? Number)?.toLong() ?: 0L
            }
            if (map.containsKey("agreedAt")) {
                agreedAt = (map["agreedAt"] as? Number)?.toLong() ?: 0L
            }
            if (map.containsKey("isConsumed")) {
                // No separate consumed time is read: when isConsumed is true, consumedAt reuses
                // createdAt, and false or non-Boolean leaves consumedAt untouched.
                if (map["isConsumed"] as? Boolean ?: false) {
                    consumedAt = (map["createdAt"] as? Number)?.toLong() ?: 0L
                }
            }
            if (map.containsKey("payload")) {
                val payloadMap = map["payload"] as Map<String, Any?>
                payload = PayloadMapper.fromMap(payloadMap)
            }

            if (map.containsKey("pdfAttachment")) {
                val pdfItems = PdfItemMapper.fromMapList(map["pdfAttachment"])
                // The result is copied into an ArrayList, and a null result from the mapper sets
                // pdfAttachment to null.
                pdfAttachment = pdfItems?.let { ArrayList(it) }
            }
        }
    }

    /**
     * onFilterDataReceived fires once per result item, while onFilteredDataCancelled covers errors
     * and unsuccessful replies and can fire more than once.
     */
    interface FilterDataListener {
        fun onFilterDataReceived(feedItemModel: FeedItemModel)
        fun onFilteredDataCancelled()
    }
}
