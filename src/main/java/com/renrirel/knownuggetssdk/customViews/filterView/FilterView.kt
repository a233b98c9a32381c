/*
 * Builds and runs a bottom-sheet filter panel with a location picker, optional source and sort
 * pickers, a date range, reported-by and status radio groups and, in form search, a free-text box.
 * onFilterViewClicked sets the issue type and callback, inflates getLayout() and calls initViews,
 * which binds views, sets visibilities, starts the async location load, wires listeners and
 * restores saved values, in that order. Current choices live in one-slot arrays shared with the
 * picker listener classes and are mirrored into the shared FilterValue fields and its
 * per-issue-type maps. Save turns the picked range into start and end times, posts a
 * FilterHighlightEvent, reports to FilterViewCallback and, outside form search, runs a filter RPC.
 * Reset clears the UI and shared values, and open methods let subclasses such as TaskFilterView
 * change the layout and steps.
 */
package com.renrirel.knownuggetssdk.customViews.filterView

import utils.MentionViewUtils
import app.dialog.ItemFilterDialog
import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.util.Pair
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.bus.events.FilterHighlightEvent
import com.renrirel.knownuggetssdk.fbHelpers.filter.FilterRPCHelper
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.ConfigsSyncHelper
import com.renrirel.knownuggetssdk.modelClasses.ConfigLocation
import com.renrirel.knownuggetssdk.modelClasses.TaskFilterSelection
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper
import com.renrirel.knownuggetssdk.utils.TimeUtils
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList
import java.util.HashMap
import java.util.TimeZone

/**
 * Holds view references and the current choices for one panel. The context must be an Activity for
 * inflation, and the dialogs and pickers also cast it to AppCompatActivity.
 */
open class FilterView(var context: Context) {
    /**
     * Created on the first showBottomSheet call and reused on later opens, with its content
     * replaced each time.
     */
    var filterBottomSheet: BottomSheetDialog? = null
    var reportedByRadioGroup: RadioGroup? = null
    var statusRadioGroup: RadioGroup? = null
    var tvReset: TextView? = null
    var tvSave: TextView? = null
    var ivClose: ImageView? = null
    var tvSelectedDate: TextView? = null
    var rlDateRange: RelativeLayout? = null
    var tvLocation: TextView? = null
    var tvSort: TextView? = null
    var llLocationDropDown: ConstraintLayout? = null
    var llSortDropDown: ConstraintLayout? = null
    var mFilterViewCallback: FilterViewCallback? = null
    /**
     * Filled when the config task in loadLocations completes. The location dialog copies it when
     * opened, so opening before the load finishes shows fewer or no items.
     */
    var mLocationList: ArrayList<ConfigLocation> = arrayListOf()
    /**
     * One-slot arrays act as mutable holders that the listener classes write back into. Slot 0 is
     * null when nothing is picked.
     */
    val selectedLocation = arrayOfNulls<ConfigLocation?>(1)
    val selectedSource = arrayOfNulls<TaskFilterSelection?>(1)
    val selectedSortOption = arrayOfNulls<TaskFilterSelection?>(1)
    /**
     * Set only in onSaveClicked from the picked range. Zero means no range, and resetFilterData
     * sets both back to 0.
     */
    var startTime: Long = 0
    var endTime: Long = 0
    private var issueType: String = ""
    var nuggetId: String = ""
    /**
     * Holds "all", "reportedByMe" or "sharedWithMe", set by the radio listener or restored from
     * reportedByValueMap. It stays empty until one of these happens.
     */
    var reportedBy: String = ""
    /**
     * Holds "notStarted", "inProgress", "completed" or empty, set by the status listener or
     * restored from FilterValue.status.
     */
    var status: String = ""
    var classificationType: String = ""
    /**
     * Holds zero or one location id, passed to the callback and the RPC. It is cleared and
     * refilled on each Save.
     */
    var locationList: ArrayList<String> = arrayListOf()
    var selectedSourceIdList: ArrayList<String> = arrayListOf()
    var reportedByLabel: TextView? = null
    var etFreeText: EditText? = null
    var tvSearchLabel: TextView? = null
    var llSearchView: RelativeLayout? = null
    var llSourceDropDown: ConstraintLayout? = null
    var tvSource: TextView? = null
    var selectedSort: String = ""


    /**
     * Subclasses can return another layout. That layout must contain the location row, Reset, Save
     * and close views, because setClickListener dereferences them with !!.
     */
    open fun getLayout(): Int {
        return AppResources.layout.view_location_date_filter
    }


    /**
     * Views missing from the layout stay null and are skipped by the null-safe calls. isFormSearch
     * must already be set here, which onFilterViewClicked does before calling this.
     */
    open fun initViews(view: View) {
        ivClose = view.findViewById(AppResources.id.ivClose)
        tvReset = view.findViewById(AppResources.id.tvReset)
        tvLocation = view.findViewById(AppResources.id.tvLocation)
        tvSort = view.findViewById(AppResources.id.tvSort)
        tvSource = view.findViewById(AppResources.id.tvSource)
        llLocationDropDown = view.findViewById(AppResources.id.rlLocationDropDown)
        llSourceDropDown = view.findViewById(AppResources.id.rlSourceDropDown)
        llSortDropDown = view.findViewById(AppResources.id.rlSortDropDown)
        rlDateRange = view.findViewById(AppResources.id.llDateRange)
        reportedByRadioGroup = view.findViewById(AppResources.id.rb_report_by)
        statusRadioGroup = view.findViewById(AppResources.id.rb_status)
        reportedByLabel = view.findViewById(AppResources.id.tvReportedByLabel)
        tvSelectedDate = view.findViewById(AppResources.id.tvSelectedDate)
        tvSearchLabel = view.findViewById(AppResources.id.tvSearchLabel)
        llSearchView = view.findViewById(AppResources.id.llSearchText)
        etFreeText = view.findViewById(AppResources.id.etFreeText)
        tvSave = view.findViewById(AppResources.id.tvSave)
        rb_completed = view.findViewById(AppResources.id.rb_completed)

        setViewVisibilities()
        // Starts an asynchronous load; mLocationList fills in later.
        loadLocations(mLocationList)
        // setClickListener writes the default yesterday–today range first. applyFilterValues runs
        // after it, so a saved range replaces that default.
        setClickListener()
        applyFilterValues()
    }

    // Restores the last saved filter state for this issue type and wires the radio groups
    private fun applyFilterValues() {
        // Restores only when issueTypeValueMap maps this issue type to itself. A normal save
        // writes that entry, and resetFilterData overwrites it with an empty string. E.g. after
        // saving "sent" the entry is "sent" -> "sent" and the next open restores; after a reset it
        // is "sent" -> "" and nothing is restored.
        if (FilterValue.issueTypeValueMap[getIssueType()] == getIssueType()) {
            // Location and calendar come from per-type maps. searchQuery, source, sort and status
            // are read from single shared fields, so they hold whatever was last set for any type.
            FilterValue.location = FilterValue.locationValueMap[getIssueType()]

            FilterValue.calendarSelection =
                FilterValue.calendarSelectionValueMap[getIssueType()]

            if (FilterValue.location != null) {
                tvLocation?.text = FilterValue.location?.name
                selectedLocation[0] = FilterValue.location
                tvReset?.alpha = 1.0f
            }

            if (FilterValue.calendarSelection != null) {
                // The offset at the start instant is subtracted from both ends before formatting.
                // At UTC+5:30 it is 19,800,000 ms.
                val tz = TimeZone.getDefault()
                val offset = tz.getOffset(FilterValue.calendarSelection!!.first)

                if (tvSelectedDate != null) {
                    tvSelectedDate?.text = TimeUtils.getFormattedDate(
                        FilterValue.calendarSelection!!.first - offset,
                        "dd MMM yyyy"
                    ) + " - " + TimeUtils.getFormattedDate(
                        FilterValue.calendarSelection!!.second - offset,
                        "dd MMM yyyy"
                    )
                }
                // Puts the saved pair back into the holder so Save reuses it without reopening the
                // picker.
                selectedStartEndTimeStamp[0] = FilterValue.calendarSelection!!
                tvReset?.alpha = 1.0f
            }
            if (FilterValue.searchQuery?.isNotEmpty() == true) {
                etFreeText?.setText(FilterValue.searchQuery)
                tvReset?.alpha = 1.0f
            }
            // Children 0, 1 and 2 map to "all", "reportedByMe" and "sharedWithMe". The hard casts
            // require the group and these RadioButton children to exist whenever a value is saved
            // for this type.
            if (FilterValue.reportedByValueMap != null && FilterValue.reportedByValueMap.isNotEmpty() &&
                FilterValue.reportedByValueMap[getIssueType()] == "all"
            ) {
                (reportedByRadioGroup?.getChildAt(0) as RadioButton).isChecked = true
            } else if (FilterValue.reportedByValueMap != null && FilterValue.reportedByValueMap.isNotEmpty() &&
                FilterValue.reportedByValueMap[getIssueType()] == "reportedByMe"
            ) {
                (reportedByRadioGroup?.getChildAt(1) as RadioButton).isChecked = true
            } else if (FilterValue.reportedByValueMap != null && FilterValue.reportedByValueMap.isNotEmpty() &&
                FilterValue.reportedByValueMap[getIssueType()] == "sharedWithMe"
            ) {
                (reportedByRadioGroup?.getChildAt(2) as RadioButton).isChecked = true
            }
            FilterValue.reportedByValueMap?.get(getIssueType())?.let {
                reportedBy = it
            }
            // The Reset label is lit whenever the map holds an entry for any issue type, even if
            // that entry is "all".
            if (FilterValue.reportedByValueMap != null && FilterValue.reportedByValueMap.isNotEmpty()) {
                tvReset?.alpha = 1.0f
            }

            // Source and sort are restored only when their id is non-empty.
            if (FilterValue.source != null && FilterValue.source?.id?.isNotEmpty() == true) {
                tvSource?.text = FilterValue.source?.name
                selectedSource[0] = FilterValue.source
                tvReset?.alpha = 1.0f
            }

            if (FilterValue.sort != null && FilterValue.sort?.id?.isNotEmpty() == true) {
                tvSort?.text = FilterValue.sort?.name
                selectedSortOption[0] = FilterValue.sort
                tvReset?.alpha = 1.0f
            }

            if (FilterValue.status != null && FilterValue.status?.isNotEmpty() == true) {
                // Status maps to child indexes 0, 1 and 2 for notStarted, inProgress and
                // completed. The safe casts skip a missing group or child.
                when (FilterValue.status) {
                    "completed" -> {
                        (statusRadioGroup?.getChildAt(2) as? RadioButton)?.isChecked = true
                    }
                    "inProgress" -> {
                        (statusRadioGroup?.getChildAt(1) as? RadioButton)?.isChecked = true
                    }
                    "notStarted" -> {
                        (statusRadioGroup?.getChildAt(0) as? RadioButton)?.isChecked = true
                    }
                }
                // Copied directly, as for reportedBy: the listener is installed only afterwards.
                status = FilterValue.status!!
                tvReset?.alpha = 1.0f
            }
        }
        // Reads the checked state from the two buttons by id, not from the checkedId argument. Any
        // other state, including a cleared group, gives "all". The choice reaches FilterValue only
        // when Save writes reportedByValueMap.
        reportedByRadioGroup?.setOnCheckedChangeListener { p0, _ ->
            val bt_reported =
                p0?.findViewById<RadioButton>(AppResources.id.rb_reported_you)
            val bt_shared = p0?.findViewById<RadioButton>(AppResources.id.rb_shared_me)
            if (bt_reported != null && bt_reported.isChecked) {
                reportedBy = "reportedByMe"
            } else if (bt_shared != null && bt_shared.isChecked) {
                reportedBy = "sharedWithMe"
            } else {
                reportedBy = "all"
            }
            if (reportedBy.isNotEmpty()) {
                tvReset?.alpha = 1.0f
            }
        }
        // Unlike reportedBy, status goes into FilterValue at once. Clearing onResetCalled makes a
        // status change made after Reset send the next Save down the normal path.
        statusRadioGroup?.setOnCheckedChangeListener { group, _ ->
            val bt_not_started =
                group.findViewById<RadioButton>(AppResources.id.rb_not_started)
            val bt_in_progress =
                group.findViewById<RadioButton>(AppResources.id.rb_in_progress)
            val bt_completed =
                group.findViewById<RadioButton>(AppResources.id.rb_completed)
            if (bt_not_started != null && bt_not_started.isChecked) {
                status = "notStarted"
            } else if (bt_in_progress != null && bt_in_progress.isChecked) {
                status = "inProgress"
            } else if (bt_completed != null && bt_completed.isChecked) {
                status = "completed"
            } else {
                status = ""
            }
            FilterValue.status = status
            onResetCalled = false
        }
    }

    /**
     * Entry point for one opening of the panel. Each call inflates a fresh view and rebuilds the
     * listeners. Fields such as reportedBy, status and the holders carry over between opens on the
     * same instance.
     */
    fun onFilterViewClicked(
        nuggetId: String?,
        issueType: String,
        isFormSearch: Boolean,
        filterViewCallback: FilterViewCallback
    ) {
        // A null nuggetId keeps the id from an earlier call.
        if (nuggetId != null) {
            this.nuggetId = nuggetId
        }
        setIssueType(issueType)
        mFilterViewCallback = filterViewCallback
        // Form search is turned on only when ConfigsSyncHelper.tempQuerySearch allows it;
        // otherwise it stays false.
        this.isFormSearch = false
        if (ConfigsSyncHelper.tempQuerySearch) {
            this.isFormSearch = isFormSearch
        }
        // Drops a pending reset from an earlier open.
        onResetCalled = false
        val activity = context as Activity
        val bottomSheetView = activity.layoutInflater.inflate(getLayout(), null)
        initViews(bottomSheetView)
        showBottomSheet(activity, bottomSheetView)
    }

    /**
     * Holds the picker's raw millisecond pair, with (0, 0) meaning unset. setClickListener
     * replaces it with the default range before any Save can run.
     */
    var selectedStartEndTimeStamp: Array<Pair<Long, Long>> = arrayOf(Pair(0L, 0L))
    var isFormSearch: Boolean = false
    /**
     * Set by Reset outside form search, so the next Save clears shared values and reports a reset.
     * It is cleared by the status listener and on each open.
     */
    var onResetCalled = false
    var rb_completed: RadioButton? = null


    /**
     * Hook called after the locations are loaded and sorted. It does nothing here, and subclasses
     * can add an entry to the list.
     */
    open fun addBlankLocation(mLocationList: ArrayList<ConfigLocation>?) {}

    /**
     * Reads a config map keyed by location id, where each value is a map with "name" and
     * "isActive". It keeps entries that have a non-empty String name and isActive true; entries
     * without a Boolean isActive are dropped. E.g. {"a1": {name: "Lab", isActive: true}, "b2":
     * {name: "", isActive: true}} yields one location, "Lab" with id "a1". Nothing happens when
     * the task or its result is null.
     */
    private fun loadLocations(mLocationList: ArrayList<ConfigLocation>) {
        ConfigsSyncHelper.getConfigLocations(context)?.continueWith { task ->
            if (task.result != null && task.result != null) {
                val syncMap = task.result as HashMap<String, Any?>
                for (key in syncMap.keys) {
                    if (syncMap.containsKey(key) &&
                        syncMap[key] is HashMap<*, *>
                    ) {
                        val nuggetMap = syncMap[key] as HashMap<String, Any?>
                        if (nuggetMap.containsKey("name") &&
                            nuggetMap["name"] is String &&
                            (nuggetMap["name"] as String).isNotEmpty()
                        ) {
                            val location = ConfigLocation()
                            location.name = nuggetMap["name"] as String
                            location.id = key
                            if (nuggetMap.containsKey("isActive") &&
                                nuggetMap["isActive"] is Boolean
                            ) {
                                val isActive = nuggetMap["isActive"] as Boolean
                                // Duplicates are skipped according to ConfigLocation equality.
                                if (!mLocationList.contains(location) && isActive) mLocationList.add(
                                    location
                                )
                            }
                        }
                    }
                }
                if (mLocationList.size > 0) {
                    // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
                    mLocationList.sortWith { p0, p1 ->
                        p0.name.compareTo(
                            p1.name
                        )
                    }
                }
                // Runs even when no location qualified.
                addBlankLocation(mLocationList = mLocationList)
            }
            null
        }
    }

    /**
     * Shows the fixed source list with filtering off. A pick goes through SourceFilterListener
     * into selectedSource and FilterValue.source. Nothing is shown while the activity is
     * finishing, and exceptions from the casts or show are printed. All three dialogs use the tag
     * "ProjectsListDialog".
     */
    private fun showSourceDialog(
        tvSource: TextView?,
        sourceList: ArrayList<TaskFilterSelection>,
        selectedSource: Array<TaskFilterSelection?>
    ) {
        val items = ArrayList(sourceList)
        try {
            if (!(context as Activity).isFinishing) {
                val dialogFrag = ItemFilterDialog()
                dialogFrag.setFilterEnabled(false)
                dialogFrag.setItems(items)
                dialogFrag.setListener(SourceFilterListener(selectedSource, tvSource, this))
                dialogFrag.show(
                    (context as AppCompatActivity).supportFragmentManager,
                    "ProjectsListDialog"
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same flow as the source dialog, with filtering enabled, using LocationFilterListener to
     * write selectedLocation and FilterValue.location.
     */
    private fun showLocationDialog(
        tvLocation: TextView?,
        mLocationList: ArrayList<ConfigLocation>,
        selectedLocation: Array<ConfigLocation?>
    ) {
        val items = ArrayList(mLocationList)
        try {
            if (!(context as Activity).isFinishing) {
                val dialogFrag = ItemFilterDialog()
                dialogFrag.setFilterEnabled(true)
                dialogFrag.setItems(items)
                dialogFrag.setListener(LocationFilterListener(selectedLocation, tvLocation, this))
                dialogFrag.show(
                    (context as AppCompatActivity).supportFragmentManager,
                    "ProjectsListDialog"
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Source and sort lists are built only when their rows exist in the layout. Those choices
     * leave this class only through FilterValue.source and FilterValue.sort, not through the save
     * callback or the RPC.
     */
    open fun setClickListener() {
        llLocationDropDown!!.setOnClickListener {
            showLocationDialog(tvLocation, mLocationList, selectedLocation)
        }
        if (llSourceDropDown != null) {
            val sourceList = ArrayList<TaskFilterSelection>()
            val source1 = TaskFilterSelection()
            source1.name = "Ad-Hoc Tasks"
            source1.id = "-at"
            sourceList.add(source1)
            val source2 = TaskFilterSelection()
            source2.name = "Follow-up Tasks"
            source2.id = "-ft"
            sourceList.add(source2)

            llSourceDropDown!!.setOnClickListener {
                showSourceDialog(tvSource, sourceList, selectedSource)
            }
        }

        if (llSortDropDown != null) {
            val sortList = ArrayList<TaskFilterSelection>()
            val sortTitleAsc = TaskFilterSelection()
            sortTitleAsc.name = "Deadline (Nearest First)"
            sortTitleAsc.id = "-deadline"
            sortList.add(sortTitleAsc)
            val sort1 = TaskFilterSelection()
            sort1.name = "Deadline (Farthest First)"
            sort1.id = "deadline"
            sortList.add(sort1)
            val sort2 = TaskFilterSelection()
            sort2.name = "Name (A to Z)"
            sort2.id = "title"
            sortList.add(sort2)
            val sort3 = TaskFilterSelection()
            sort3.name = "Name (Z to A)"
            sort3.id = "-title"
            sortList.add(sort3)

            llSortDropDown!!.setOnClickListener {
                showSortDialog(tvSort, sortList, selectedSortOption)
            }
        }

        // Tapping the search row focuses the text box and opens the keyboard.
        llSearchView?.setOnClickListener {
            etFreeText?.requestFocus()
            MentionViewUtils.showKeyboard(context, etFreeText)
        }

        // Reset clears the UI and globals at once. Only this issue type's saved location is
        // cleared; saved locations for other issue types are kept.
        tvReset!!.setOnClickListener {
            if (context != null) {
                tvLocation?.text = context.getString(AppResources.string.all_locations)
                selectedLocation[0] = null
                FilterValue.locationValueMap[getIssueType()] = null
                FilterValue.location = null
            }

            if (tvSelectedDate != null && context != null) {
                tvSelectedDate?.text = ""
                tvSelectedDate?.hint = context.getString(AppResources.string.select_a_date_range)
                // The holder is zeroed here, then replaced by the default range further down.
                selectedStartEndTimeStamp = arrayOf(Pair(0L, 0L))
                FilterValue.calendarSelection = null
                startTime = 0
                endTime = 0
            }
            etFreeText?.setText("")
            // Checking child 0 fires the listeners installed in applyFilterValues. reportedBy
            // becomes "all", and status and FilterValue.status become "notStarted".
            reportedByRadioGroup?.let {
                (it.getChildAt(0) as RadioButton).isChecked = true
            }
            statusRadioGroup?.let {
                (it.getChildAt(0) as RadioButton).isChecked = true
            }
            // For TaskFilterView the status group is then cleared, so the listener sets status and
            // FilterValue.status to "".
            if (this is TaskFilterView) {
                statusRadioGroup?.clearCheck()
            }
            if (tvSource != null) {
                tvSource?.text = ""
                tvSource?.hint = context.getString(AppResources.string.type_of_task)
                selectedSource[0] = null
                FilterValue.source = null
            }
            if (tvSort != null) {
                tvSort?.text = ""
                tvSort?.hint = context.getString(AppResources.string.sort)
                selectedSortOption[0] = null
                FilterValue.sort = null
            }

            setDefaultDateRange(selectedStartEndTimeStamp)

            // Dims the Reset label; other code relights it with alpha 1.0.
            tvReset?.alpha = 0.3f
            // In form search the reset takes effect at once: resetFilterData zeroes the times and
            // location list, the callback receives a true reset flag, and highlighting is turned
            // off. Otherwise only onResetCalled is set and the next Save finishes the reset, while
            // the fields cleared above stay cleared even if the sheet is closed.
            if (isFormSearch) {
                resetFilterData()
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
                EventBus.getDefault().post(
                    FilterHighlightEvent(
                        false,
                        getIssueType()
                    )
                )
            } else {
                onResetCalled = true
            }
        }
        rlDateRange?.setOnClickListener {
            showDateRangePicker(selectedStartEndTimeStamp)
        }
        setDefaultDateRange(selectedStartEndTimeStamp)
        tvSave!!.setOnClickListener {
            onSaveClicked()
        }
        // Closing skips Save, but choices the picker listeners already wrote to FilterValue
        // (location, source, sort) and status stay in place.
        ivClose!!.setOnClickListener { filterBottomSheet?.dismiss() }
    }

    /**
     * For example, a picked pair (1,700,000,000,000, 1,700,086,400,000) at UTC+5:30 gives
     * startOfDay(1,699,980,200,000) and endOfDay(1,700,066,600,000). The offset is taken at the
     * start instant, and calendarSelection keeps the unshifted pair.
     */
    open fun onSaveClicked() {
        if (selectedStartEndTimeStamp[0].first != 0L &&
            selectedStartEndTimeStamp[0].second != 0L
        ) {
            // Shift the picked dates by the local time-zone offset
            val tz = TimeZone.getDefault()
            val offset = tz.getOffset(selectedStartEndTimeStamp[0].first)
            startTime = TimeUtils.startOfDay((selectedStartEndTimeStamp[0].first - offset))
            endTime = TimeUtils.endOfDay((selectedStartEndTimeStamp[0].second - offset))
            Log.d("offset", "" + offset)
            FilterValue.calendarSelection = selectedStartEndTimeStamp[0]
        }
        FilterValue.searchQuery = etFreeText?.text.toString().trim()
        // Only one location id is ever sent.
        if (selectedLocation[0] != null) {
            locationList.clear()
            locationList.add(selectedLocation[0]!!.id!!)
            FilterValue.location = selectedLocation[0]
        } else {
            locationList.clear()
        }
        // Only the highlight event sees "sent_form". The callback and the RPC still receive
        // getIssueType().
        val type = if (getIssueType() == "sent") {
            if (nuggetId.isNotEmpty()) {
                "sent_form"
            } else {
                "sent"
            }
        } else {
            getIssueType()
        }

        if (locationList != null || startTime != 0L || endTime != 0L) {
            EventBus.getDefault().post(
                FilterHighlightEvent(
                    true,
                    type
                )
            )
        } else {
            EventBus.getDefault().post(
                FilterHighlightEvent(
                    false,
                    type
                )
            )
        }
        // After Reset, the shared selections are cleared before FilterValue.issueType is written.
        if (onResetCalled) {
            FilterValue.locationValueMap[getIssueType()] = null
            FilterValue.location = null
            FilterValue.calendarSelection = null
            FilterValue.source = null
            FilterValue.sort = null
            FilterValue.status = null
        }
        // showDateRangePicker compares against this value to decide whether to preselect the saved
        // range.
        FilterValue.issueType = getIssueType()
        // The sheet is dismissed before the callbacks run.
        filterBottomSheet?.dismiss()
        if (onResetCalled || (locationList == null && (startTime == 0L && endTime == 0L) && reportedBy.isEmpty())) {
            // Zeroes startTime and endTime and empties locationList first, so the callback
            // receives 0, 0 and an empty list. Both callback forms are called: first the
            // one-argument one, then the full one.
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
        } else {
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
            // These per-type entries let applyFilterValues restore this type on the next open.
            // Status, source, sort and the query are not stored per type.
            FilterValue.issueTypeValueMap[getIssueType()] = FilterValue.issueType
            FilterValue.locationValueMap[getIssueType()] = FilterValue.location
            FilterValue.calendarSelectionValueMap[getIssueType()] =
                FilterValue.calendarSelection
            FilterValue.reportedByValueMap[getIssueType()] = reportedBy

            // The RPC runs only outside form search. The query is the trimmed free text.
            if (!isFormSearch && context != null) {
                // Results and cancellation are forwarded unchanged to the callback.
                FilterRPCHelper.raiseFilterRPC(
                    context,
                    nuggetId,
                    startTime,
                    endTime,
                    locationList,
                    reportedBy,
                    getIssueType(),
                    query = etFreeText?.text.toString().trim(),
                    filterDataListener = object : FilterRPCHelper.FilterDataListener {
                        override fun onFilterDataReceived(docsList: ArrayList<*>?) {
                            mFilterViewCallback?.onFilterRPCDataReceived(docsList)
                        }

                        override fun onFilteredDataCancelled() {
                            mFilterViewCallback?.onFilteredDataCancelled()
                        }
                    }
                )
            }
        }
    }

    /**
     * Writes cleared entries into the per-type maps, so the next open restores nothing for this
     * type. reportedBy itself is kept and stored, and the selectedLocation holder is not touched.
     */
    open fun resetFilterData() {
        FilterValue.issueType = ""
        FilterValue.location = null
        FilterValue.calendarSelection = null
        FilterValue.issueTypeValueMap[getIssueType()] = FilterValue.issueType
        FilterValue.locationValueMap[getIssueType()] = FilterValue.location
        FilterValue.calendarSelectionValueMap[getIssueType()] =
            FilterValue.calendarSelection
        FilterValue.reportedByValueMap[getIssueType()] = reportedBy
        FilterValue.searchQuery = ""
        FilterValue.status = null
        FilterValue.source = null
        FilterValue.sort = null
        status = ""
        endTime = 0
        startTime = 0
        locationList.clear()
    }

    /**
     * Sets the holder to TimeUtils.yesterday() and today(), and formats the label from those same
     * values without a time-zone shift.
     */
    open fun setDefaultDateRange(startEndTimeStamp: Array<Pair<Long, Long>>) {
        startEndTimeStamp[0] = Pair(TimeUtils.yesterday(), TimeUtils.today())
        tvSelectedDate?.text = TimeUtils.getFormattedDate(
            TimeUtils.yesterday(),
            "dd MMM yyyy"
        ) +
                " - " +
                TimeUtils.getFormattedDate(TimeUtils.today(), "dd MMM yyyy")
    }

    /**
     * Preselects the saved range only when the last saved issue type equals this one. An
     * IllegalArgumentException while building or showing the picker is caught, and no picker
     * appears.
     */
    private fun showDateRangePicker(selectedDate: Array<Pair<Long, Long>>) {
        val dateRangePickerBuilder =
            MaterialDatePicker.Builder.dateRangePicker()
        if (FilterValue.issueType == getIssueType() && FilterValue.calendarSelection != null) {
            dateRangePickerBuilder.setSelection(FilterValue.calendarSelection)
        }
        val constraintsBuilderRange = CalendarConstraints.Builder()
        try {
            dateRangePickerBuilder.setCalendarConstraints(constraintsBuilderRange.build())
            val dateRangePicker = dateRangePickerBuilder.build()
            setupDatePickerListeners(dateRangePicker, selectedDate)
            dateRangePicker.show(
                (context as AppCompatActivity).supportFragmentManager,
                dateRangePicker.toString()
            )
        } catch (e: IllegalArgumentException) {

        }
    }

    /**
     * Confirming stores the raw selection in the holder before the form-search length check runs.
     * Negative and cancel do nothing.
     */
    private fun setupDatePickerListeners(
        dateRangePicker: MaterialDatePicker<Pair<Long, Long>>,
        selectedDate: Array<Pair<Long, Long>>
    ) {
        val tz = TimeZone.getDefault()
        dateRangePicker.addOnPositiveButtonClickListener {
            if (dateRangePicker.selection != null) {
                selectedDate[0] = dateRangePicker.selection!!
                if (isFormSearch) {
                    // Form search is limited to a 30-day range
                    val diff = selectedDate[0].second - selectedDate[0].first
                    // The limit is 2,592,000,000 ms. E.g. ends 31 days apart differ by
                    // 2,678,400,000 ms, so the error is shown and the label and Reset are left
                    // unchanged.
                    if (diff > 30 * 24 * 60 * 60 * 1000L) {
                        AlertDialogHelper.showMessageDialog(
                            context,
                            context.getString(AppResources.string.date_range_error_message)
                        )
                        return@addOnPositiveButtonClickListener
                    }
                }
                if (tvSelectedDate != null) {
                    // Each end is shifted by the offset at its own instant.
                    tvSelectedDate?.text = TimeUtils.getFormattedDate(
                        dateRangePicker.selection!!.first -
                                tz.getOffset(dateRangePicker.selection!!.first),
                        "dd MMM yyyy"
                    ) + " - " + TimeUtils.getFormattedDate(
                        dateRangePicker.selection!!.second -
                                tz.getOffset(dateRangePicker.selection!!.second),
                        "dd MMM yyyy"
                    )
                }
                tvReset?.alpha = 1.0f
                Log.e("DateRangeText", dateRangePicker.selection!!.first.toString() + "")
            }
        }
        dateRangePicker.addOnNegativeButtonClickListener { }
        dateRangePicker.addOnCancelListener { }
    }

    /**
     * Same flow as the source dialog, with SortFilterListener writing selectedSortOption and
     * FilterValue.sort.
     */
    private fun showSortDialog(
        tvSort: TextView?,
        mTvSortList: ArrayList<TaskFilterSelection>,
        selectedSort: Array<TaskFilterSelection?>
    ) {
        val items = ArrayList(mTvSortList)
        try {
            if (!(context as Activity).isFinishing) {
                val dialogFrag = ItemFilterDialog()
                dialogFrag.setFilterEnabled(false)
                dialogFrag.setItems(items)
                dialogFrag.setListener(SortFilterListener(selectedSort, tvSort, this))
                dialogFrag.show(
                    (context as AppCompatActivity).supportFragmentManager,
                    "ProjectsListDialog"
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Every per-type map key and the RPC type come from here, so an override changes which saved
     * state is read and written.
     */
    open fun getIssueType(): String {
        return issueType
    }

    open fun setIssueType(issueType: String) {
        this.issueType = issueType
    }

    /**
     * In form search, hides the reported-by group and label, shows the search box and label, and
     * labels Save with the search string. Otherwise it does the reverse.
     */
    open fun setViewVisibilities() {
        if (isFormSearch) {
            reportedByRadioGroup?.visibility = View.GONE
            reportedByLabel?.visibility = View.GONE
            tvSave?.text = context.getString(AppResources.string.search)
            llSearchView?.visibility = View.VISIBLE
            tvSearchLabel?.visibility = View.VISIBLE
        } else {
            reportedByRadioGroup?.visibility = View.VISIBLE
            reportedByLabel?.visibility = View.VISIBLE
            tvSave?.text = context.getString(AppResources.string.save)
            llSearchView?.visibility = View.GONE
            tvSearchLabel?.visibility = View.GONE
        }
    }

    /**
     * The dialog is created once and gets the newly inflated view as content on every call.
     */
    fun showBottomSheet(activity: Activity, view: View) {
        if (filterBottomSheet == null) {
            filterBottomSheet = BottomSheetDialog(activity, AppResources.style.BottomDialogTheme)
        }
        filterBottomSheet?.setContentView(view)
        filterBottomSheet?.show()
    }
}
