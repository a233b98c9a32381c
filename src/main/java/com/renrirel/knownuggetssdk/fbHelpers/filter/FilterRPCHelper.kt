/*
 * Sends a filter query as an RPC through Firebase Realtime Database and wires up the listeners
 * that return its results. raiseFilterRPC clears the user's old results, writes the parameters
 * under a fresh push key in the request node, and watches the same key in the response node. A
 * successful response calls setResultListener, which attaches UserFilterEventListener to the
 * result node. Changes there pass through the shared debounce timer to DebounceTask, which reads
 * the listener fields below.
 */
package com.renrirel.knownuggetssdk.fbHelpers.filter

import android.content.Context
import android.util.Log
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.utils.DataUtils
import java.util.Date
import java.util.TimeZone
import java.util.Timer

object FilterRPCHelper {
    @JvmField
    internal var mRpcDebounceTimer: Timer = Timer()
    /**
     * Each raiseFilterRPC call overwrites this, so only the latest caller receives debounced
     * results or cancellation.
     */
    var filterDataListener: FilterDataListener? = null
    /**
     * The single listener on the user's result node, kept so it can be removed before a
     * replacement is added or once a result is delivered.
     */
    var userFilterListener: ValueEventListener? = null
    fun raiseFilterRPC(
        context: Context,
        nuggetId: String?,
        startTimeStamp: Long,
        endTimeStamp: Long,
        locationList: List<String>,
        reportedBy: String,
        issueType: String,
        classificationType: String = "",
        selectSource: ArrayList<String> = ArrayList(),
        selectedSort: String = "",
        query: String,
        limit: Int = 10,
        offset: Int = 0,
        filterDataListener: FilterDataListener
    ) {
        FilterRPCHelper.filterDataListener = filterDataListener
        val tz = TimeZone.getDefault()
        // The UTC offset in seconds at the start time, so daylight saving follows that date; a
        // zone at UTC+5:30 gives 19800000 ms, sent as 19800.
        val tzOffset = (tz.getOffset(startTimeStamp) / 1000)
        val params = mutableMapOf(
            "nuggetId" to (if (nuggetId.isNullOrEmpty()) null else nuggetId),
            "classificationType" to if (classificationType.isNullOrEmpty()) {
                // With no classification given, requests without a nugget are typed tasklist and
                // requests for a nugget are typed form.
                if (nuggetId.isNullOrEmpty()) "tasklist" else "form"
            } else classificationType,
            "type" to issueType,
            "query" to query,
            "limit" to if (limit == 0) null else limit,
            "offset" to if (limit == 0) null else offset,
            "dt" to Date().time,
            "st" to ServerValue.TIMESTAMP,
            "locationId" to locationList,
            "reportedType" to reportedBy,
            "startDate" to startTimeStamp,
            "endDate" to endTimeStamp,
            "tzOffset" to tzOffset,
            "tz" to tz.id,
            "organization" to DataUtils.getOrganization(context),
            "userId" to Helper.getUserUid(context),
            "source" to if (selectSource.isNullOrEmpty()) null else selectSource,

            "sort" to if (selectedSort.isNullOrEmpty()) null else selectedSort
        )
        if (reportedBy.isNullOrEmpty()) {
            params.remove("reportedType")
        }
        Log.d("filterRequest", "$params")
        // Clear previous results, then post the request and wait for its response
        val filterRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).reference.child("clientOrganizations")
            .child(DataUtils.getOrganization(context)).child("userFilters").child(Helper.getUserUid(context))
        // Old results are removed first, so a stale list under this node is not read as the new
        // answer.
        filterRef.removeValue()
        val filterRequest = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).reference.child("RPC")
            .child("filter").child("request").push()
        val filterRequestKey = filterRequest.key
        filterRequest.setValue(params)
        val filterResponse = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).reference.child("RPC")
            .child("filter").child("response").child(filterRequestKey!!)
        filterResponse.addValueEventListener(ResponseEventListener(context, filterDataListener, filterResponse))
    }

    fun setResultListener(context: Context) {
        val organization = DataUtils.getOrganization(context)
        if (organization.isNullOrEmpty()) return
        val filterRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).reference.child("clientOrganizations")
            .child(organization).child("userFilters").child(Helper.getUserUid(context))
        filterRef.keepSynced(true)
        userFilterListener?.let { filterRef.removeEventListener(it) }
        userFilterListener = UserFilterEventListener(context, filterRef)
        filterRef.addValueEventListener(userFilterListener as ValueEventListener)
    }

    interface FilterDataListener {
        fun onFilterDataReceived(filteredMapList: ArrayList<*>?)
        fun onFilteredDataCancelled()
    }
}
