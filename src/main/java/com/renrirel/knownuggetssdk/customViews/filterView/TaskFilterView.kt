/*
 * Task variant of FilterView that builds filter parameters on save from the inherited
 * single-choice selections for date range, location, source and sort. It mirrors these into
 * FilterValue and posts a FilterHighlightEvent saying whether any filter is active for the current
 * issue type. Then it either notifies the callback and raises a "tasks" filter RPC, whose result
 * or cancellation goes back to the callback, or it resets the filter data and notifies the
 * callback with the reset flag set. The inherited onResetCalled flag is cleared by any chosen
 * value and decides which of these paths runs.
 */
package com.renrirel.knownuggetssdk.customViews.filterView

import android.content.Context
import android.util.Log
import android.view.View
import androidx.core.util.Pair
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.bus.events.FilterHighlightEvent
import com.renrirel.knownuggetssdk.fbHelpers.filter.FilterRPCHelper
import com.renrirel.knownuggetssdk.modelClasses.ConfigLocation
import com.renrirel.knownuggetssdk.utils.TimeUtils
import org.greenrobot.eventbus.EventBus
import java.util.TimeZone

class TaskFilterView(context: Context) : FilterView(context) {

    override fun getLayout(): Int {
        return AppResources.layout.view_task_filter
    }

    /**
     * Puts an entry with an empty id and the blank label at the head of a non-empty list, unless
     * the list already contains an equal entry. Null or empty lists stay unchanged, and a null
     * context throws.
     */
    override fun addBlankLocation(mLocationList: ArrayList<ConfigLocation>?) {
        val allLocation = ConfigLocation()
        allLocation.id = ""
        allLocation.name = context!!.getString(AppResources.string.blank)
        if (!mLocationList.isNullOrEmpty() && !mLocationList.contains(allLocation))
            mLocationList.add(0, allLocation)
    }

    /**
     * Ignores the given range, so no default dates are applied for tasks.
     */
    override fun setDefaultDateRange(startEndTimeStamp: Array<Pair<Long, Long>>) {
        //DO NOTHING
    }

    override fun onSaveClicked() {
        // A zero in either bound means no range was picked, and startTime and endTime keep their
        // current values.
        if (selectedStartEndTimeStamp[0].first == 0L || selectedStartEndTimeStamp[0].second == 0L) {
            //DO NOTHING
        } else {
            val tz = TimeZone.getDefault()
            // The offset is taken at the start instant and subtracted from both bounds before day
            // rounding. For example, an offset of 3600000 turns a start of 1000000000000 into
            // 999996400000 before it reaches TimeUtils.startOfDay.
            val offSet = tz.getOffset(selectedStartEndTimeStamp[0].first!!)
            startTime =
                TimeUtils.startOfDay(selectedStartEndTimeStamp[0].first!! - offSet.toLong())
            endTime = TimeUtils.endOfDay(selectedStartEndTimeStamp[0].second!! - offSet.toLong())
            Log.d("offset", (offSet).toString())
            FilterValue.calendarSelection = selectedStartEndTimeStamp[0]
            onResetCalled = false
        }
        // Only slot 0 of each selection array is read, so each criterion yields at most one id.
        if (selectedLocation[0] != null) {
            locationList.clear()
            locationList.add(selectedLocation[0]!!.id)
            onResetCalled = false
            FilterValue.location = selectedLocation[0]
        } else {
            locationList.clear()
        }
        if (selectedSource[0] != null) {
            selectedSourceIdList.clear()
            selectedSourceIdList.add(selectedSource[0]!!.id)
            FilterValue.source = selectedSource[0]
            onResetCalled = false
        } else {
            selectedSourceIdList.clear()
        }
        if (selectedSortOption[0] != null) {
            selectedSort = selectedSortOption[0]!!.id
            FilterValue.sort = selectedSortOption[0]
            onResetCalled = false
        } else {
            // An empty string stands for no sort.
            selectedSort = ""
        }
        // Captured once so the highlight event names the issue type in use at save time.
        val currentIssueType = getIssueType()
        // Nothing was newly chosen after a reset, so the shared selection is dropped.
        // Only this issue type's saved location is cleared.
        if (onResetCalled) {
            // Stores null rather than removing the key, so this issue type still has an entry.
            FilterValue.locationValueMap.put(getIssueType(), null)
            FilterValue.location = null
            FilterValue.calendarSelection = null
            FilterValue.source = null
            FilterValue.sort = null
            FilterValue.status = null
        }

        FilterValue.issueType = getIssueType()

        filterBottomSheet?.dismiss()

        // If sort is the only stored choice, it is cleared and the save ends here. The sheet is
        // already dismissed, and no event, callback or RPC follows.
        if (FilterValue.location == null && FilterValue.calendarSelection == null && FilterValue.source == null && FilterValue.status.isNullOrEmpty() && FilterValue.sort != null) {
            selectedSortOption[0] = null
            FilterValue.sort = null
            return
        }
        // Highlight is off only when location, both times, source and status are all empty. Sort
        // and free text do not count.
        if ((locationList.isNullOrEmpty() && startTime == 0L && endTime == 0L && selectedSourceIdList.isEmpty() && status.isEmpty())) {
            EventBus.getDefault().post(FilterHighlightEvent(false, currentIssueType))
        } else {
            EventBus.getDefault()
                .post(FilterHighlightEvent(true, currentIssueType))
        }
        // With no filter selected at all, the list is reset as well
        if (!onResetCalled && !(locationList == null && startTime == 0L && endTime == 0L && reportedBy.isNullOrEmpty())) {
            // The reset-flag callback comes first, then the detailed one with the same false flag.
            mFilterViewCallback?.onSaveClicked(false)
            mFilterViewCallback?.onSaveClicked(
                nuggetId,
                startTime,
                endTime,
                locationList,
                reportedBy,
                getIssueType(),
                etFreeText?.text.toString().trim(),
                false
            )
            // Records this save under the issue type. The first map stores the issue type against
            // itself.
            FilterValue.issueTypeValueMap[getIssueType()] = FilterValue.issueType
            FilterValue.locationValueMap[getIssueType()] = FilterValue.location
            FilterValue.calendarSelectionValueMap[getIssueType()] = FilterValue.calendarSelection
            FilterValue.reportedByValueMap[getIssueType()] = reportedBy

            context?.let {

                // The request is raised only when a context is present. Its listener passes data
                // or cancellation straight to the callback.
                FilterRPCHelper.raiseFilterRPC(
                    it,
                    nuggetId,
                    startTime,
                    endTime,
                    locationList,
                    status,
                    getIssueType(),
                    "tasks",
                    selectedSourceIdList,
                    selectedSort,
                    etFreeText?.text.toString().trim(),
                    0, 0,
                    object : FilterRPCHelper.FilterDataListener {
                        override fun onFilterDataReceived(filteredData: ArrayList<*>?) {
                            mFilterViewCallback?.onFilterRPCDataReceived(filteredData)
                        }

                        override fun onFilteredDataCancelled() {
                            mFilterViewCallback?.onFilteredDataCancelled()
                        }

                    })
            }
        } else {
            // A pending reset clears the inherited filter state before both callbacks are told to
            // reset the list.
            resetFilterData()
            mFilterViewCallback?.onSaveClicked(true)
            mFilterViewCallback?.onSaveClicked(
                nuggetId,
                startTime,
                endTime,
                locationList,
                reportedBy,
                getIssueType(),
                etFreeText?.text.toString().trim(),
                true
            )
        }
    }

    override fun setViewVisibilities() {
        // The completed option is shown only for the "sent" issue type, compared
        // case-insensitively. The reported-by controls are always hidden for tasks.
        if (getIssueType().equals("sent", true))
            rb_completed?.visibility = View.VISIBLE
        else
            rb_completed?.visibility = View.GONE

        reportedByRadioGroup?.visibility = View.GONE
        reportedByLabel?.visibility = View.GONE
    }
}
