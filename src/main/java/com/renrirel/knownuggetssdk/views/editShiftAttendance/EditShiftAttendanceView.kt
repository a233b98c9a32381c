/*
 * Builds a screen for editing one shift's clock-in/clock-out pairs: it reads the shift's
 * identifiers and times from the hosting Activity's intent extras, asks EditAttendanceHelper for
 * the existing time events and draws each pair as a row in a TableLayout. Each entry is a HashMap
 * holding a "ci" map and a "co" map, and may carry an "overLap" flag. attendanceEntries is the
 * edited list and originalEntries a copy taken when results load; both are sent together on save.
 * Rows are rebuilt from scratch after every add, remove or overlap mark, and saving goes ahead
 * only when no pair overlaps another, overlaps the server-reported range, or is inverted.
 */
package com.renrirel.knownuggetssdk.views.editShiftAttendance

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TableLayout
import android.widget.TextView
import android.widget.Toast

import com.facebook.drawee.view.SimpleDraweeView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.modelClasses.editShiftAttendance.EditAttendanceData
import com.renrirel.knownuggetssdk.utils.DataUtils
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils
import com.renrirel.knownuggetssdk.utils.NetworkUtils
import com.renrirel.knownuggetssdk.utils.TimeUtils

import app.editshift.EditShiftAttendanceAdapter
import app.editshift.EditShiftAttendanceViewHolder

import java.util.Calendar
import java.util.Date

/**
 * The view needs its Context to be an Activity: init and the back and save handlers cast
 * getContext() to Activity to read the intent extras and to finish.
 */
class EditShiftAttendanceView : RelativeLayout {


    private lateinit var tvUserName: TextView
    private lateinit var tvDate: TextView
    private lateinit var tvStartTime: TextView
    private lateinit var tvEndTime: TextView
    private lateinit var tvShiftName: TextView
    private lateinit var tvShiftLocation: TextView
    private lateinit var tlEditAttendance: TableLayout
    private lateinit var llAddEntry: LinearLayout
    /**
     * Assigned only in init when the intent has extras; reading it before then throws
     * UninitializedPropertyAccessException, as with mShiftDay.
     */
    private lateinit var mShiftId: String
    private lateinit var mShiftDay: String
    private lateinit var sdvAvatar: SimpleDraweeView
    private lateinit var btnSave: Button
    private lateinit var tvAttendance: TextView
    private lateinit var llRvLayout: ScrollView
    private lateinit var llEmptyAddEntry: LinearLayout
    private lateinit var rlEmptyAddEntry: LinearLayout
    private lateinit var ivBack: ImageView
    /**
     * Holds the pending 10-second timeout from showProgressWithTimeout; response callbacks clear
     * it with removeCallbacksAndMessages(null) so the timeout toast does not appear after a reply.
     */
    private var timeoutHandler: Handler? = null
    /**
     * Range of a conflicting record taken from a failed save. Both stay 0 until then, so
     * resolveOverlap(0, 0) matches only an entry whose span includes time 0.
     */
    var overlapStartTime: Long = 0
    var overlapEndTime: Long = 0

    private var flProgress: FrameLayout? = null

    private var shiftStartTime: Long = 0
    private var shiftEndTime: Long = 0
    /**
     * Filled from a failed save's result and handed to each row; loadLocation uses a local val of
     * the same name and does not change this field.
     */
    private var locationName = ""
    private var userId = ""
    private var userName = ""
    private var avatarUrl = ""
    private var locationId = ""
    private var slotId = ""
    /**
     * The list the rows are drawn from. It is sorted by clock-in when loaded, but addEntry appends
     * new pairs at the end without re-sorting.
     */
    var attendanceEntries: ArrayList<HashMap<*, *>> = arrayListOf()
    /**
     * Made in loadResults with a new outer HashMap per entry; HashMap(map) copies only the top
     * level, so the "ci" and "co" maps are shared with attendanceEntries.
     */
    private var originalEntries: ArrayList<HashMap<*, *>> = arrayListOf()

    private var attendanceState = EditShiftAttendanceAdapter()


    constructor(context: Context?) : super(context) {
        init(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }


    /**
     * Inflates the layout into this view, then binds views and click handlers before reading
     * extras, so the buttons work even when the intent has no extras. Missing string extras
     * default to empty and missing longs to 0.
     */
    private fun init(context: Context?) {
        val inflater = LayoutInflater.from(context)
        if (inflater != null) {
            val view = inflater.inflate(R.layout.view_edit_shift_attendance, this, true)
            bindViews(view)
            bindClickListeners()
            val extra = (getContext() as Activity).intent.extras
            if (extra != null) {
                mShiftId = extra.getString("shiftId", "")
                mShiftDay = extra.getString("shiftDay", "")
                shiftStartTime = extra.getLong("startTime")
                shiftEndTime = extra.getLong("endTime")
                avatarUrl = extra.getString("avatar", "")
                userName = extra.getString("userName", "")
                userId = extra.getString("userId", "")
                locationId = extra.getString("locationId", "")
                slotId = extra.getString("slotId", "")
                // The spinner goes up before the request. The callback cancels the timeout and
                // hides the spinner, and only a successful response fills the list.
                showProgressWithTimeout()
                EditAttendanceHelper.requestTimeEvents(
                    context,
                    mShiftId,
                    object : EditShiftAttendanceDataListener {
                        override fun onEditShiftAttendance(editAttendanceData: EditAttendanceData) {
                            timeoutHandler?.removeCallbacksAndMessages(null)
                            hideProgress()
                            if (editAttendanceData.success) {
                                loadResults(editAttendanceData.results)
                            }
                        }
                    })
                // The header relies only on the extras, not on the time-event response.
                populateHeader()
            }
        }
    }

    /**
     * Clears the table and inflates one row per entry in list order, so a list index can later be
     * used with tlEditAttendance.getChildAt to find its row.
     */
    internal fun setEntriesInAdapter(entries: ArrayList<HashMap<*, *>>) {
        tlEditAttendance.removeAllViews()
        tlEditAttendance.invalidate()
        entries.forEachIndexed { entryIndex, entry ->

            val resource: View = LayoutInflater.from(context)
                .inflate(R.layout.view_edit_shift_attendance_row, null)
            resource.tag = entryIndex

            // After a row edits a time, this rechecks that whole entry against the list and sets
            // or clears its "overLap" flag; both callback arguments are ignored and the row is not
            // redrawn here.
            val holder = EditShiftAttendanceViewHolder(resource, object : EditShiftAttendanceTimeListener {
                override fun onTimeChanged(timeInMillis: Long, isClockIn: Boolean) {
                    val ciCoMap = entry as HashMap<String, Any?>
                    if (checkOverLap(ciCoMap)) {
                        ciCoMap["overLap"] = "true"
                    } else {
                        ciCoMap.remove("overLap")
                    }
                }
            })

            holder.bind(entries as ArrayList<Any>, entry as HashMap<String, Any>, originalEntries as ArrayList<Any>, mShiftId, userId, mShiftDay,
                overlapStartTime, overlapEndTime, locationName,
                object : EditShiftAttendanceRemoveListener {
                    // Drops the pair from attendanceEntries and, by clock-in eventId, from
                    // originalEntries, so it is also absent from the originals sent on save. An
                    // empty list switches to the empty-state layout before the rows are redrawn.
                    override fun onItemRemoved(ciCoMap: HashMap<*, *>) {
                        // contains and remove use HashMap content equality, so the first equal map
                        // is removed even if it is a different instance.
                        if (attendanceEntries.contains(ciCoMap)) {
                            attendanceEntries.remove(ciCoMap)
                        }
                        removeEntryByEventId(ciCoMap)
                        if (attendanceEntries.isEmpty()) {
                            showEmptyState()
                        }
                        setEntriesInAdapter(attendanceEntries)
                    }
                })
            tlEditAttendance.addView(resource)
        }
    }

    /**
     * Copies every key and value into a new HashMap; the values are shared, so nested "ci"/"co"
     * maps remain the same objects.
     */
    fun <K, V> clone(original: Map<K, V>): Map<K, V> {
        val clone = HashMap<K, V>()
        for ((key, value) in original) {
            clone[key] = value
        }
        return clone
    }

    /**
     * Tries every ordered pair (k, i) of distinct entries that both have "ci" and "co", and
     * returns i for the first pair whose closed intervals intersect, else -1. Unlike checkOverLap
     * it does not skip entries that share an eventId, and n entries cost n*(n-1) comparisons.
     */
    private fun findOverlappingEntry(): Int {

        if (attendanceEntries.size > 0) {
            for (k in attendanceEntries.indices) {
                for (i in attendanceEntries.indices) {

                    if (k == i) {
                        continue
                    }
                    if (attendanceEntries[k].containsKey("ci") && attendanceEntries[k].containsKey(
                            "co"
                        )
                        && attendanceEntries[i].containsKey("ci")
                        && attendanceEntries[i].containsKey("co")
                    ) {
                        val firstCi =
                            EditAttendanceHelper.getCiCo(attendanceEntries[k] as? HashMap<String, Any?>, true)
                        val firstCo =
                            EditAttendanceHelper.getCiCo(attendanceEntries[k] as? HashMap<String, Any?>, false)
                        val secondCi =
                            EditAttendanceHelper.getCiCo(attendanceEntries[i] as? HashMap<String, Any?>, true)
                        val secondCo =
                            EditAttendanceHelper.getCiCo(attendanceEntries[i] as? HashMap<String, Any?>, false)

                        // Touching ends count as overlap: 9:00–10:00 against 10:00–11:00 gives
                        // 9:00 <= 11:00 and 10:00 <= 10:00, so both tests pass.
                        if (firstCi <= secondCo && secondCi <= firstCo) {
                            return i
                        }
                    }


                }

            }
        }
        return -1
    }

    /**
     * Only hides the spinner; callers cancel the timeout themselves.
     */
    private fun hideProgress() {

        flProgress?.visibility = View.GONE
    }

    /**
     * Mirror of showEmptyState: shows the list, header and add button, and hides the empty-state
     * block.
     */
    private fun showEntries() {

        tvAttendance.visibility = View.VISIBLE
        llRvLayout.visibility = View.VISIBLE
        llAddEntry.visibility = View.VISIBLE
        rlEmptyAddEntry.visibility = View.GONE
    }

    /**
     * Position -1 makes addEntry append; the new pair spans exactly the scheduled start and end
     * times from the extras.
     */
    private fun addDefaultEntry() {

        addEntry(-1, shiftStartTime, shiftEndTime)

    }

    /**
     * Checks run in order: connectivity first, then the three validity checks. Any failing check
     * stops the save and instead picks one row to shake.
     */
    private fun saveAttendance() {

        if (!NetworkUtils.isConnected(context)) {
            showToast(context.getString(R.string.check_internet_connection))
            return
        }

        // List equality compares the maps by content; the result only feeds this log line.
        if (attendanceEntries == originalEntries) {
            Log.d("editShiftView", "equal")
        }

        Log.d("editShiftView", "overlap " + findOverlappingEntry())
        // Indexing [0] on an empty list throws IndexOutOfBoundsException, which the empty catch
        // swallows, so these logs never block saving.
        try {
            Log.d("addressList original", originalEntries.toString())
            Log.d("addressList original", originalEntries[0].toString())
            Log.d("addressList edited", attendanceEntries.toString())
            Log.d("addressList edited", attendanceEntries[0].toString())
        } catch (e: Exception) {
        }

        // && short-circuits, so resolveOverlap runs only when no pair overlaps, and
        // findInvertedEntry only when neither overlap check matched. A match in resolveOverlap
        // also flags that entry and redraws the rows.
        if (findOverlappingEntry() == -1 &&
            resolveOverlap(overlapStartTime, overlapEndTime) == -1 &&
            findInvertedEntry() == -1
        ) {
            showProgressWithTimeout()
            EditAttendanceHelper.requestEditAttendanceAddEdit(
                context, userId, mShiftDay, mShiftId,
                originalEntries,
                attendanceEntries, object : EditShiftCreateResponseListener {
                    // Both paths hide the spinner and cancel the timeout; on success a toast is
                    // shown and the Activity closes.
                    override fun onRPCresponse(resultMap: HashMap<String, Any?>, isSuccess: Boolean) {

                        hideProgress()
                        timeoutHandler?.removeCallbacksAndMessages(null)
                        if (isSuccess) {
                            Toast.makeText(
                                context,
                                R.string.saved,
                                Toast.LENGTH_SHORT
                            ).show()
                            (getContext() as Activity).finish()
                        } else {
                            // On failure the first element of "results" supplies the conflicting
                            // record's location name and time range. Values that are not Long fall
                            // back to 0, and a 0 on either end skips the local check. These fields
                            // persist, so later row binds and the next save check use them.
                            var errorResults: java.util.ArrayList<HashMap<String, Any?>?>? =
                                java.util.ArrayList()
                            if (resultMap.containsKey("results")) {
                                errorResults =
                                    resultMap.get("results") as? java.util.ArrayList<HashMap<String, Any?>?>
                            }
                            if (errorResults!!.size > 0) {
                                val errorResult = errorResults[0]
                                locationName = errorResult?.get("locationName") as? String ?: ""
                                overlapStartTime = errorResult?.get("startTime") as? Long ?: 0
                                overlapEndTime = errorResult?.get("endTime") as? Long ?: 0
                                if(overlapStartTime!=0L && overlapEndTime!=0L){
                                    // Example: a server range of 9:00–10:00 against a local
                                    // 9:30–11:00 gives 9:30 <= 10:00 and 9:00 <= 11:00, so that
                                    // entry is flagged and the rows are redrawn.
                                    resolveOverlap(overlapStartTime,overlapEndTime)
                                }
                            }
                        }
                    }
                })
        } else {

            // Inverted entries take priority over the server-reported overlap, and that over
            // pairwise overlap. Each check is run again here to get its index, and resolveOverlap
            // again flags and redraws on a match.
            var pos = -1
            var fromInvert = 0
            if (findInvertedEntry() !=-1) {
                fromInvert = 1
                pos = findInvertedEntry()
            } else {
                if (resolveOverlap(overlapStartTime, overlapEndTime) != -1) {
                    pos = resolveOverlap(overlapStartTime, overlapEndTime)
                } else if (findOverlappingEntry() != -1) {
                    pos = findOverlappingEntry()
                }
            }
            // pos indexes a table child because rows are added in list order. The shake is a
            // one-second horizontal wobble, and the overlap toast is left out for inverted
            // entries.
            if(tlEditAttendance.childCount>pos){
                val weekAnim = ObjectAnimator.ofFloat(
                    tlEditAttendance.getChildAt(pos),
                    "translationX", 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f
                ).setDuration(1000)
                weekAnim.start()
                if(fromInvert == 0){
                    Toast.makeText(context,context.getString(R.string.overlap_detected), Toast.LENGTH_SHORT).show()
                }

            }

        }


    }


    private fun bindClickListeners() {

        llAddEntry.setOnClickListener(View.OnClickListener {
            addDefaultEntry()
        })
        btnSave.setOnClickListener(View.OnClickListener {
            saveAttendance()
        })

        // The empty-state button first restores the list layout, then appends a pair for the
        // scheduled shift times.
        llEmptyAddEntry.setOnClickListener {
            showEntries()
            addDefaultEntry()
        }

        // Back closes the Activity without saving.
        ivBack.setOnClickListener {
            (getContext() as Activity).finish()
        }


    }

    /**
     * The date shows the weekday, month and day of shiftStartTime, followed by TimeUtils' suffix
     * for that day number as seen by Calendar in the default time zone. Location and slot labels
     * are cleared here and filled later by loadLocation.
     */
    private fun populateHeader() {
        tvUserName.text = userName
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = shiftStartTime
        tvDate.setText(
            TimeUtils.getFormattedDate(
                shiftStartTime,
                "EEEE, MMMM d"
            ) + TimeUtils.getDayNumberSuffix(
                calendar.get(Calendar.DAY_OF_MONTH)
            )
        )
        tvStartTime.setText(
            TimeUtils.getFormattedDate(
                shiftStartTime,
                "hh:mm a"
            )
        )
        tvEndTime.setText(
            TimeUtils.getFormattedDate(
                shiftEndTime,
                "hh:mm a"
            )
        )
        tvShiftLocation.setText("")
        tvShiftName.setText("")
        loadLocation(locationId, slotId)
        ImageLoaderUtils.setProgressiveProImage(sdvAvatar, avatarUrl)
    }

    private fun showEmptyState() {
        tvAttendance.visibility = View.GONE
        llRvLayout.visibility = View.GONE
        llAddEntry.visibility = View.GONE
        rlEmptyAddEntry.visibility = View.VISIBLE
    }

    /**
     * Sorts ascending by clock-in time, read through EditAttendanceHelper.getCiCo with the
     * clock-in flag.
     */
    private fun sortEntries(entries: ArrayList<HashMap<*, *>>) {
        entries.sortWith(compareBy<HashMap<*, *>> {
            EditAttendanceHelper.getCiCo(it as? HashMap<String, Any?>, true)
        })
    }


    /**
     * Removes, through the iterator, every original whose clock-in eventId equals the removed
     * pair's. The two fallbacks differ, so a pair with no eventId never matches an original that
     * also has none.
     */
    private fun removeEntryByEventId(ciCoMap: HashMap<*, *>) {
        val iterator = originalEntries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val entryCiMap = entry["ci"] as? HashMap<String, Any?>
            val entryCiEventId =
                (entryCiMap?.get("eventId") as? String) ?: ""

            val ciCoCiMap =
                ciCoMap["ci"] as? HashMap<String, Any?>
            val ciCoCiEventId = (ciCoCiMap?.get("eventId") as? String) ?: "-"

            if (entryCiEventId == ciCoCiEventId) {
                iterator.remove()
            }
        }

    }


    /**
     * Returns the index of the first complete entry whose inclusive interval meets [startTime,
     * endTime], else -1. As a side effect it flags only that entry with "overLap" and redraws
     * every row.
     */
    private fun resolveOverlap(startTime: Long, endTime: Long): Int {
        for (i in attendanceEntries.indices) {
            val map = attendanceEntries[i]
            if (map.containsKey("ci") && map.containsKey("co")) {
                val itemCi = EditAttendanceHelper.getCiCo(map as? HashMap<String, Any?>, true)
                val itemCo = EditAttendanceHelper.getCiCo(map as? HashMap<String, Any?>, false)
                if (itemCi <= endTime && startTime <= itemCo) {
                    (map as? HashMap<String, Any?>)?.put("overLap", "true")
                    setEntriesInAdapter(attendanceEntries)
                    return i
                }
            }
        }
        return -1
    }

    // Entry whose clock-in is not before its clock-out
    private fun findInvertedEntry(): Int {
        // Equal times count as inverted, so a 9:00–9:00 pair is returned; the first such index
        // wins.
        for (i in attendanceEntries.indices) {
            val map = attendanceEntries[i]
            if (map.containsKey("ci") && map.containsKey("co")) {
                val itemCi = EditAttendanceHelper.getCiCo(map as? HashMap<String, Any?>, true)
                val itemCo = EditAttendanceHelper.getCiCo(map as? HashMap<String, Any?>, false)
                if (itemCi >= itemCo || itemCo <= itemCi) {
                    return i
                }
            }
        }
        return -1
    }

    /**
     * Tests one candidate pair against every complete entry in the list, skipping any with the
     * same clock-in eventId so the candidate does not match itself. addEntry gives new pairs a
     * fresh key and checks them before inserting.
     */
    private fun checkOverLap(ciComap: HashMap<String, Any?>): Boolean {

        if (attendanceEntries.size > 0) {
            for (i in attendanceEntries.indices) {
                if (attendanceEntries[i].containsKey("ci") && attendanceEntries[i].containsKey(
                        "co"
                    )
                    && ciComap.containsKey("ci") && ciComap.containsKey(
                        "co"
                    )
                ) {
                    val firstCi = EditAttendanceHelper.getCiCo(attendanceEntries[i] as? HashMap<String, Any?>, true)
                    val firstCo = EditAttendanceHelper.getCiCo(attendanceEntries[i] as? HashMap<String, Any?>, false)
                    val secondCi = EditAttendanceHelper.getCiCo(ciComap, true)
                    val secondCo = EditAttendanceHelper.getCiCo(ciComap, false)
                    val ciCoId = EditAttendanceHelper.getCiEventId(ciComap)
                    val attendanceId =
                        EditAttendanceHelper.getCiEventId(attendanceEntries[i] as HashMap<String, Any?>)

                    if (ciCoId != attendanceId && firstCi <= secondCo && secondCi <= firstCo) {
                        return true
                    }
                }
            }
        }

        return false
    }

    /**
     * Callback from a row when one of its times is edited.
     */
    interface EditShiftAttendanceTimeListener {

        /**
         * isClockIn tells which side changed, though the listener in setEntriesInAdapter rechecks
         * the whole entry either way.
         */
        fun onTimeChanged(timeInMillis: Long, isClockIn: Boolean)
    }

    /**
     * Callback from a row when its pair is deleted.
     */
    interface EditShiftAttendanceRemoveListener {

        fun onItemRemoved(ciCoMap: HashMap<*, *>)
    }


    /**
     * Result of the save request; on failure the caller reads "results" from resultMap.
     */
    interface EditShiftCreateResponseListener {

        fun onRPCresponse(resultMap: HashMap<String, Any?>, isSuccess: Boolean)
    }

    /**
     * Result of the initial time-event request.
     */
    interface EditShiftAttendanceDataListener {

        fun onEditShiftAttendance(editAttendanceData: EditAttendanceData)
    }

    /**
     * Keeps only HashMap results whose "ci" and "co" are both maps with a "createdAt" key, and
     * silently drops the others. If none survive, the visibility of the list and empty-state
     * layouts is left as it was.
     */
    private fun loadResults(results: ArrayList<*>?) {
        if (results != null && results.size > 0) {
            for (result in results) {
                if (result is HashMap<*, *>) {
                    if (result.containsKey("ci") && result["ci"] is HashMap<*, *>
                        && result.containsKey("co") && result["co"] is HashMap<*, *>
                    ) {
                        val ci =
                            result["ci"] as HashMap<String, Any?>
                        val co =
                            result["co"] as HashMap<String, Any?>
                        if (ci.containsKey("createdAt") && co.containsKey(
                                "createdAt"
                            )
                        ) {
                            attendanceEntries.add(result)
                        }
                    }
                }
            }

            if (attendanceEntries.size > 0) {
                showEntries()
                sortEntries(attendanceEntries)
                // The snapshot is taken after sorting, so originals and edits start in the same
                // order.
                originalEntries = attendanceEntries.map { HashMap(it) } as ArrayList<HashMap<*, *>>
                setEntriesInAdapter(attendanceEntries)
            }

            try {
                Log.d("addressList original", originalEntries.toString())
                Log.d("addressList original", originalEntries[0].toString())
                Log.d("addressList edited", attendanceEntries.toString())
                Log.d("addressList edited", attendanceEntries[0].toString())
            } catch (e: Exception) {
            }
        }

    }

    /**
     * Reads shifts/locations/<locationId> once under the organization's node and fills the
     * location and slot labels. Nothing is read when the location id or organization is missing or
     * empty, and a cancelled read leaves both labels empty.
     */
    private fun loadLocation(locationId: String?, slotId: String?) {

        val organization = DataUtils.getOrganization(context)
        if (locationId != null && locationId.isNotEmpty() && organization != null && organization.isNotEmpty()) {
            val ref =
                Helper.clientOrgRef(context).child(organization).child("shifts").child("locations")
                    .child(locationId)
            ref.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {

                    val locationMap = snapshot.value as? HashMap<String, Any?>
                    val locationName = locationMap?.get("name") as? String ?: ""
                    tvShiftLocation.text = locationName
                    tvShiftName.text = getSlotName(locationMap, slotId)




                }

                override fun onCancelled(error: DatabaseError) {
                }
            })
        }
    }

    /**
     * Walks locationMap["slots"][slotId]["name"]; a missing level or a value of the wrong type
     * returns an empty string.
     */
    private fun getSlotName(locationMap: HashMap<String, Any?>?, slotId: String?): String {
        if (locationMap != null && slotId != null && slotId.isNotEmpty()) {
            val slots: HashMap<String, Any?>?
            val slot: HashMap<String, Any?>?
            val name: String
            slots = locationMap.get("slots") as? HashMap<String, Any?>
            if (slots != null) {
                slot = slots.get(slotId) as? HashMap<String, Any?>
                if (slot != null) {
                    name = slot.get("name") as? String ?: ""
                    return name

                } else {
                    return ""
                }

            } else {
                return ""
            }
        } else {
            return ""
        }

    }


    /**
     * The end-time label is bound to R.id.tvRepeatEndTime. flProgress is nullable, so if that id
     * is absent the spinner calls do nothing.
     */
    private fun bindViews(view: View) {
        tvUserName = view.findViewById(R.id.tvUserName)
        tvDate = view.findViewById(R.id.tvDate)
        tvStartTime = view.findViewById(R.id.tvStartTime)
        tvEndTime = view.findViewById(R.id.tvRepeatEndTime)
        tvShiftName = view.findViewById(R.id.tvShiftName)
        tvShiftLocation = view.findViewById(R.id.tvLocation)
        tlEditAttendance = view.findViewById(R.id.tlEditAttendance)
        llAddEntry = view.findViewById(R.id.llAddEntry)
        sdvAvatar = view.findViewById(R.id.sdvAvatar)
        btnSave = view.findViewById(R.id.btnSave)
        tvAttendance = view.findViewById(R.id.tvAttendance)
        llRvLayout = view.findViewById(R.id.llRvLayout)
        llEmptyAddEntry = view.findViewById(R.id.llEmptyAddEntry)
        rlEmptyAddEntry = view.findViewById(R.id.rlEmptyAddEntry)
        ivBack = view.findViewById(R.id.ivBack)
        flProgress = this.findViewById(R.id.flProgress)

    }

    /**
     * After 10 s, unless a response callback removed it first, this shows the timeout toast and
     * hides the spinner. Each call replaces timeoutHandler with a new Handler.
     */
    private fun showProgressWithTimeout() {
        this.flProgress?.visibility = View.VISIBLE
        timeoutHandler = Handler(Looper.getMainLooper())
        timeoutHandler?.postDelayed({
            Toast.makeText(
                context,
                R.string.taking_more_time_out, Toast.LENGTH_SHORT
            ).show()
            hideProgress()
        }, 10000)
    }

    /**
     * Builds a clock-in map and a clock-out map, each with its own push key from the user's
     * attendanceCacheData node; push().key creates the key on the device without writing. The
     * clock-out links back through clockInReferenceKey.
     */
    private fun addEntry(position: Int, mStartTime: Long, mEndTime: Long) {
        val location = mapOf(
            "address" to "No location information"
        )
        val user = DataUtils.getUser(context)
        val organization = DataUtils.getOrganization(context)
        val ref =
            Helper.clientOrgRef(context)
                .child(organization)
                .child("attendanceCacheData")
                .child(userId)
        val key = ref.push().key

        val clockInValues = mapOf<String, Any?>(
            "createdAt" to mStartTime,
            "event" to "checkIn",
            "beaconsRanging" to "None",
            "st" to ServerValue.TIMESTAMP,
            "location" to location,
            "key" to key,
            "eventId" to key,
            "organization" to DataUtils.getOrganization(
                context
            ),
            "shiftDay" to mShiftDay,
            "shiftId" to mShiftId,
            "userId" to userId,
            "isAddedFromDash" to true,
            "editReason" to "Attendance edit",
            "editedAt" to Date().time,
            "editedByUserId" to Helper.getUserUid(context),
            "editedByUsername" to user.firstName + " " + user.lastName,
            "originalValue" to 0,
        )

        // A second key keeps the clock-out's eventId distinct from the clock-in's, which the
        // eventId comparisons rely on.
        val key2 = ref.push().key

        val clockOutValues = mapOf<String, Any?>(
            "createdAt" to mEndTime,
            "event" to "checkOut",
            "beaconsRanging" to "None",
            "st" to ServerValue.TIMESTAMP,
            "location" to location,
            "clockInReferenceKey" to key,
            "key" to key2,
            "eventId" to key2,
            "organization" to DataUtils.getOrganization(
                context
            ),
            "shiftDay" to mShiftDay,
            "shiftId" to mShiftId,
            "userId" to userId,
            "isAddedFromDash" to true,
            "editReason" to "Attendance edit",
            "editedAt" to Date().time,
            "editedByUserId" to Helper.getUserUid(context),
            "editedByUsername" to user.firstName + " " + user.lastName,
            "originalValue" to 0
        )
        var ciCoMap = HashMap<String, Any?>()
        ciCoMap.put("ci", clockInValues)
        ciCoMap.put("co", clockOutValues)
        // Overlap is checked before insertion, so the new pair is compared only with entries
        // already in the list.
        if (checkOverLap(ciCoMap)) {
            ciCoMap.put("overLap", "true")
        }
        // Position -1 appends and a valid index replaces that entry; an out-of-range index adds
        // nothing, but the rows are still redrawn.
        if (position == -1) {
            attendanceEntries.add(ciCoMap)
        } else {
            if (attendanceEntries.size > position) {
                attendanceEntries[position] = ciCoMap
            }
        }
        setEntriesInAdapter(attendanceEntries)
    }


    /**
     * Short toast with the given text, used for the no-connection message.
     */
    private fun showToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }


}
