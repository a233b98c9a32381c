/*
 * Lets a filter view report a save with its criteria and reset flag, then pass on the remote
 * filter result or its cancellation.
 */
package com.renrirel.knownuggetssdk.customViews.filterView

interface FilterViewCallback {
    fun onSaveClicked(
        nuggetId: String,
        startTime: Long,
        endTime: Long,
        locationList: List<String?>,
        reportedBy: String?,
        issueType: String?,
        etFreeText: String?,
        resetList: Boolean
    )

    fun onFilterRPCDataReceived(filteredData: ArrayList<*>?)
    fun onSaveClicked(resetList: Boolean)
    fun onFilteredDataCancelled()
}
