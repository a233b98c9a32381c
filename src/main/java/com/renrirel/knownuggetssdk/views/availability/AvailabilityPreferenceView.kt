/*
 * Shows one availability entry as a read-only detail screen, with an option to delete it. The
 * entry is a HashMap that the hosting Activity receives as the "availabilityItem" intent extra.
 * Each constructor calls initView, which runs these steps in order: inflate the layout, look up
 * the child views, read the map, fill the views, then attach the click handlers. bindData fills
 * the views and also records eventId, isRecurring and startTimeMillis. onDeleteClicked later reads
 * those three values to build the confirmation dialog and the delete request. The view works only
 * when its context is an Activity, because the activity property casts the context.
 */
package com.renrirel.knownuggetssdk.views.availability

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper
import com.renrirel.knownuggetssdk.utils.NetworkUtils
import com.renrirel.knownuggetssdk.utils.TimeUtils
import java.util.Date
import java.util.Locale

class AvailabilityPreferenceView : RelativeLayout {

    private lateinit var tvDate: TextView
    private lateinit var tvAvailabilityStatus: TextView
    private lateinit var tvUnAvailabilityStatus: TextView
    private lateinit var tvTime: TextView
    private lateinit var tvRepeatStatus: TextView
    private lateinit var tvStartOn: TextView
    private lateinit var tvEndOn: TextView
    private lateinit var tvRepeatEndTime: TextView
    private lateinit var tvRepeatDayStartsOn: TextView
    private lateinit var rlRepeat: RelativeLayout
    private lateinit var tvNotes: TextView
    private lateinit var rlNotes: RelativeLayout
    private lateinit var ivDelete: ImageView
    /**
     * This is the only view reference that is nullable, and setupClickListeners reaches it with a
     * safe call.
     */
    private var backIcon: ImageView? = null
    /**
     * Set to true only when the map holds a String "repeatType". It decides which buttons the
     * dialog shows and what start time a single delete sends.
     */
    private var isRecurring: Boolean = false
    /**
     * Keeps the entry's start time for the "delete one" request on a recurring entry. It stays 0
     * when "startTime" is missing or is not a Long.
     */
    private var startTimeMillis: Long = 0

    /**
     * initView replaces this map with the intent extra. It becomes null when the extra is absent
     * or is not a HashMap, and bindData then changes nothing.
     */
    private var itemData: HashMap<String, Any>? = HashMap()
    /**
     * Stays empty when the map has no String "eventId", and the delete request then sends that
     * empty id.
     */
    private var eventId: String = ""

    constructor(context: Context?) : super(context) {
        initView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    /**
     * bindViews must run before bindData, because bindData writes to the lateinit view fields.
     */
    private fun initView(context: Context?) {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.view_availability_preference, this, true)
        bindViews(view)

        // The as? cast checks only that the value is a HashMap, not the types of its entries. This
        // is why bindData tests every value with an is check before using it.
        itemData =
            activity.intent?.extras?.get("availabilityItem") as? HashMap<String, Any>

        bindData()
        setupClickListeners()
    }

    private fun bindData() {
        // The local copy is non-null, which avoids repeated null checks. Returning early here
        // leaves every child view as the layout defines it.
        val itemData = this.itemData ?: return

        // The notes row is hidden when the note is absent, not a String, or empty.
        if (itemData.containsKey("notes") && itemData["notes"] != null && itemData["notes"] is String) {
            val notes = itemData["notes"] as String
            if (notes.isNotEmpty()) {
                tvNotes.text = notes
            } else {
                rlNotes.visibility = View.GONE
            }
        } else {
            rlNotes.visibility = View.GONE
        }

        //bind date details
        var startTimeMillis = 0L
        // The value must be a boxed Long. A start time stored as an Int fails this check, so the
        // date, the time range and the delete button are all left as the layout defines them.
        if (itemData.containsKey("startTime") && itemData["startTime"] != null && itemData["startTime"] is Long) {
            startTimeMillis = (itemData["startTime"] as Long?)!!
            //setting visibility for delete cta, show only for future events
            val currentTime = Date().time
            // The delete icon is shown only while the current time is before
            // TimeUtils.startOfDay(startTimeMillis). It is hidden as soon as the current time
            // reaches that value.
            val eventTime = TimeUtils.startOfDay(startTimeMillis)
            ivDelete.visibility =
                if (currentTime >= eventTime) View.GONE else View.VISIBLE

            // saving startTime in the variable as we need it while deleting recurring events
            this.startTimeMillis = startTimeMillis

            tvDate.text = TimeUtils.getFormattedDate(startTimeMillis, "EEEE, dd MMMM yyy")
        }
        // This local defaults to 0, so when "endTime" is missing the time row below is skipped.
        var endTimeMillis = 0L
        if (itemData.containsKey("endTime") && itemData["endTime"] != null && itemData["endTime"] is Long) {
            endTimeMillis = (itemData["endTime"] as Long?)!!
        }
        // The time text is set only when both times are non-zero; otherwise tvTime keeps its
        // layout text.
        if (startTimeMillis != 0L && endTimeMillis != 0L) {
            // Example: a start that formats as 00:00 and an end that formats as 23:59 show the
            // all-day string. A start of 09:00 and an end of 17:30 show a 12-hour range such as
            // "09:00 AM - 05:30 PM".
            if (isAllDay(startTimeMillis, endTimeMillis)) {
                tvTime.text = context.getString(R.string.all_day)
            } else {
                tvTime.text =
                    "${TimeUtils.getFormattedDate(
                        startTimeMillis,
                        "hh:mm a"
                    )} - ${TimeUtils.getFormattedDate(endTimeMillis, "hh:mm a")}"
            }
        }

        if (itemData.containsKey("eventId") && itemData["eventId"] != null && itemData["eventId"] is String) {
            eventId = itemData["eventId"] as String
        }

        // binding availability
        if (itemData.containsKey("isAvailable") && itemData["isAvailable"] != null && itemData["isAvailable"] is Boolean) {
            val isAvailable = itemData["isAvailable"] as Boolean
            if (isAvailable) {
                tvUnAvailabilityStatus.visibility = View.GONE
                tvAvailabilityStatus.visibility = View.VISIBLE
            } else {
                tvUnAvailabilityStatus.visibility = View.VISIBLE
                tvAvailabilityStatus.visibility = View.GONE
            }
        }

        //bind repeat details
        if (itemData.containsKey("repeatType") && itemData["repeatType"] != null && itemData["repeatType"] is String) {
            if (itemData.containsKey("repeatStart") && itemData["repeatStart"] != null && itemData["repeatStart"] is Long) {
                val repeatStartMillis = (itemData["repeatStart"] as Long?)!!
                if (rlRepeat.visibility == View.VISIBLE) {
                }
                tvRepeatDayStartsOn.text =
                    TimeUtils.getFormattedDate(repeatStartMillis, "EEEE")
            }
            isRecurring = true
            val repeatType = itemData["repeatType"] as String
            var text = ""
            // Locale.ENGLISH keeps the lowercase matching independent of the device language.
            when (repeatType.lowercase(Locale.ENGLISH)) {
                "weekly" -> text = context.getString(R.string.weekly)
                "daily" -> text = context.getString(R.string.daily)
                "biweekly" -> text = context.getString(R.string.biweekly)

            }
            tvRepeatStatus.visibility = View.VISIBLE
            tvRepeatStatus.text = text
            if (itemData.containsKey("repeatEnd") && itemData["repeatEnd"] != null && itemData["repeatEnd"] is Long) {
                val repeatEndMillis = (itemData["repeatEnd"] as Long?)!!
                tvRepeatEndTime.text =
                    TimeUtils.getFormattedDate(repeatEndMillis, "dd MMMM yyy")
            }
        } else {
            // For a single event, the four repeat-detail views are hidden and only the no-repeat
            // label is shown. rlRepeat itself keeps its visibility.
            tvStartOn.visibility = View.GONE
            tvEndOn.visibility = View.GONE
            tvRepeatDayStartsOn.visibility = GONE
            tvRepeatEndTime.visibility = GONE
            tvRepeatStatus.visibility = View.VISIBLE
            tvRepeatStatus.text = context.getString(R.string.no_repeat)
        }
    }

    private fun setupClickListeners() {
        ivDelete.setOnClickListener(OnClickListener { v: View? ->
            onDeleteClicked()
        })
        backIcon?.setOnClickListener { v: View? -> activity.finish() }
    }

    /**
     * The dialog's second button reads "delete one" for a recurring entry and "delete" otherwise.
     * The third button, "delete all", is passed the flag !isRecurring, so that flag takes the
     * opposite value for single and recurring entries.
     */
    private fun onDeleteClicked() {

        var message =
            if (isRecurring) R.string.delete_all_preference_msg else R.string.delete_one_pref_msg
        AlertDialogHelper.showTitleMessageDialog(
            context,
            R.string.cancel,
            false,
            if (isRecurring) R.string.delete_one else R.string.delete,
            false,
            R.string.delete_all,
            !isRecurring,
            R.string.delete_preferences,
            message,
            true,
            object : AlertDialogHelper.OKCancelThirdBtnListener {
                override fun onFirstBtnClicked() {
                    //cancel
                }

                // Connectivity is checked before any request is made. When offline, only a toast
                // appears and the dialog callback returns.
                override fun onSecondBtnClicked() {
                    //delete one
                    if (!NetworkUtils.isConnected(context)) {
                        Toast.makeText(
                            context,
                            R.string.check_internet_connection,
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    showToast(context.getString(R.string.deleting))
                    // A recurring entry sends its stored start time with the request. A single
                    // entry sends 0, the same value the delete-all branch uses.
                    AvailabilityHelper.requestDeleteAvailability(
                        context,
                        eventId,
                        if (isRecurring) startTimeMillis else 0,
                        object : AvailabilityCreatePreferenceView.AvailabilityRPClistener {
                            // A failed call and an unsuccessful response are handled differently:
                            // this callback shows a generic error, while a response with isSuccess
                            // false shows nothing.
                            override fun onRPCdbFail() {
                                showToast(context.getString(R.string.something_went_wrong))
                            }

                            override fun onRPCresponse(
                                isSuccess: Boolean,
                                responseMap: HashMap<String, Any>
                            ) {
                                // responseMap is not read. The screen closes through onBackPressed
                                // only after a successful delete.
                                if (isSuccess) {
                                    showToast(context.getString(R.string.deleted))
                                    activity.onBackPressed()
                                }
                            }
                        })
                }

                // Unlike the delete-one branch, this one shows no "deleting" toast before sending
                // its request.
                override fun onThirdBtnClicked() {
                    //delete all
                    if (!NetworkUtils.isConnected(context)) {
                        Toast.makeText(
                            context,
                            R.string.check_internet_connection,
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    // The start time is always 0 here, whatever isRecurring is.
                    AvailabilityHelper.requestDeleteAvailability(
                        context,
                        eventId,
                        0,
                        object : AvailabilityCreatePreferenceView.AvailabilityRPClistener {
                            override fun onRPCdbFail() {
                                showToast(context.getString(R.string.something_went_wrong))
                            }

                            override fun onRPCresponse(
                                isSuccess: Boolean,
                                responseMap: HashMap<String, Any>
                            ) {
                                if (isSuccess) {
                                    showToast(context.getString(R.string.deleted))
                                    activity.onBackPressed()
                                }
                            }
                        })
                }

            })
    }

    private fun showToast(msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * The property recasts the context on every read, so any read throws ClassCastException when
     * the view lives in a context that is not an Activity.
     */
    val activity: Activity
        get() = context as Activity

    /**
     * It compares 24-hour clock strings rather than durations. Only an exact 00:00 start together
     * with a 23:59 end counts as all day, so an end at 23:58 or 00:00 does not.
     */
    private fun isAllDay(startTimeMillis: Long, endTimeMillis: Long): Boolean {
        if (startTimeMillis != 0L && endTimeMillis != 0L) {
            val startTime = TimeUtils.getFormattedDate(
                startTimeMillis,
                "HH:mm"
            )
            val endTime =
                TimeUtils.getFormattedDate(endTimeMillis, "HH:mm")
            if (startTime == "00:00" && endTime == "23:59") {
                return true
            }
        }
        return false
    }

    /**
     * The ids must exist in view_availability_preference. tvStartOn and tvEndOn map to tvStartsOn
     * and tvEndsOn.
     */
    private fun bindViews(view: View) {
        tvDate = view.findViewById(R.id.tvDate)
        tvAvailabilityStatus = view.findViewById(R.id.tvAvailabilityStatus)
        tvUnAvailabilityStatus = view.findViewById(R.id.tvUnAvailabilityStatus)
        tvTime = view.findViewById(R.id.tvTime)
        tvRepeatStatus = view.findViewById(R.id.tvRepeatStatus)
        tvStartOn = view.findViewById(R.id.tvStartsOn)
        tvEndOn = view.findViewById(R.id.tvEndsOn)
        tvRepeatDayStartsOn = view.findViewById(R.id.tvRepeatDayStartsOn)
        tvRepeatEndTime = view.findViewById(R.id.tvRepeatEndTime)
        rlRepeat = view.findViewById(R.id.rlRepeat)
        tvNotes = view.findViewById(R.id.tvNotes)
        rlNotes = view.findViewById(R.id.rlNotes)
        ivDelete = view.findViewById(R.id.ivDelete)
        // backIcon is the one nullable field, so setupClickListeners attaches its finish handler
        // through a safe call.
        backIcon = view.findViewById(R.id.ivBack)
    }
}
