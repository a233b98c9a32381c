/*
 * Shows the user's current clock-in as a formatted start time and a live elapsed-time counter,
 * with a check-out button. When the view is built, it asks HomeTimeHelper for a cache listener;
 * each reported event either starts the timer, for a "checkin" event, or stops the timer and hides
 * the check-out area. The timer is a self-rescheduling runnable on a main-thread Handler.
 * Detaching from the window removes both the runnable and the Firebase listener, and attaching
 * registers the listener again. Tapping check-out logs an analytics event and posts
 * SuperHomeCheckOutClickEvent on the EventBus.
 */
package com.renrirel.knownuggetssdk.views.attendance.homeAttendance

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Analytics
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.bus.events.SuperHomeCheckOutClickEvent
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent
import com.renrirel.knownuggetssdk.utils.SharePrefUtils
import com.renrirel.knownuggetssdk.utils.TimeUtils

import java.util.Calendar
import java.util.Locale

import org.greenrobot.eventbus.EventBus

class HomeTimeView : RelativeLayout, View.OnClickListener {

  private var checkOutLayout: LinearLayout? = null
  private var clockInTimeText: TextView? = null
  private var checkOutMainLayout: LinearLayout? = null
  var timerText: TextView? = null

  private var timerRunnable: Runnable? = null
  /**
   * Bound to the main looper, so the timer runnable runs on the UI thread and may set the TextView
   * directly.
   */
  private val handler = Handler(Looper.getMainLooper())
  /**
   * Null when HomeTimeHelper attached nothing, for example when there is no signed-in user, and
   * after detach; onAttachedToWindow uses null to decide whether to attach again.
   */
  private var cacheListener: Pair<Query, ValueEventListener>? = null

  constructor(context: Context?) : super(context) {
    initView(context, null)
  }

  constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
    initView(context, null)
  }

  constructor(
      context: Context?, attrs: AttributeSet?, defStyleAttr: Int
  ) : super(context, attrs, defStyleAttr) {
    initView(context, null)
  }

  private fun initView(context: Context?, attrs: AttributeSet?) {
    val view = LayoutInflater.from(context)
        ?.inflate(AppResources.layout.view_home_time, this, true)

    bindViews(view)
    // The listener is attached during construction, so the first onAttachedToWindow finds
    // cacheListener set and does not attach a second one.
    setupCacheListener()
  }


  private fun performCheckOut() {
    SharePrefUtils.getBoolean(context, "Knownuggets", "kn_is_kiosk", false)
    val bundle = Bundle()
    bundle.putString("category", "v2_sh_clock_out")
    Analytics.selectContentAnalytics(context, bundle)
    EventBus.getDefault().post(SuperHomeCheckOutClickEvent(true))
  }

  private fun setCheckInData(data: AttendanceEvent?) {
    // The string check fails for null data, so data!! below is reached only with a non-null event
    // whose createdAt is not 0.
    if ("checkin".equals(data?.getEvent(), ignoreCase = true) && data?.createdAt != 0L) {
      val cIn = Calendar.getInstance()
      cIn.timeInMillis = data!!.createdAt
      val formatted = TimeUtils.getFormattedDate(data.createdAt, "EEE, MMM dd, hh:mm a")
      clockInTimeText?.text = formatted

      startTimer(data.createdAt)
    } else {
      timerRunnable?.let {
        handler.removeCallbacks(it)
      }
      checkOutMainLayout?.visibility = GONE
    }
  }


  override fun onClick(view: View?) {
    val id = view?.id
    // Only the check-out row is given this view as its click listener, in bindViews.
    if (id == AppResources.id.llCheckOut) {
      performCheckOut()
    }
  }

  /**
   * The cache listener removed on detach is attached again, and its first data restarts the timer.
   */
  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    if (cacheListener == null) {
      setupCacheListener()
    }
  }

  /**
   * Removing the callback stops the runnable from rescheduling itself after the view leaves the
   * window, and removing the cache listener keeps later data from starting it again.
   */
  override fun onDetachedFromWindow() {
    timerRunnable?.let {
      handler.removeCallbacks(it)
    }
    timerRunnable = null
    cacheListener?.let {
      it.first.removeEventListener(it.second)
    }
    cacheListener = null
    super.onDetachedFromWindow()
  }

  private fun setupCacheListener() {
    // A non-null event first shows the check-out area, and then setCheckInData decides whether it
    // stays shown.
    cacheListener = HomeTimeHelper.setAttendanceCacheEventListener(context, object :HomeTimeDataListener{
      override fun onTimeCacheDataSuccess(attendanceEvent: AttendanceEvent?) {
        if (attendanceEvent != null) {
          checkOutMainLayout?.visibility = VISIBLE
          setCheckInData(attendanceEvent)
        } else {
          timerRunnable?.let {
            handler.removeCallbacks(it)
          }
          checkOutMainLayout?.visibility = GONE
        }
      }
    })
  }

  private fun startTimer(checkInTime: Long) {
    // Removing the earlier runnable keeps repeated cache updates from leaving several timers
    // ticking and writing to the same TextView.
    timerRunnable?.let {
      handler.removeCallbacks(it)
    }
    timerRunnable = object : Runnable {
      override fun run() {
        // Shows the time elapsed since check-in and ticks once a second.
        val elapsedSeconds = (System.currentTimeMillis() - checkInTime) / 1000
        // For example, 3725 elapsed seconds gives 3725 / 3600 = 1 hour, 125 / 60 = 2 minutes and
        // 3725 % 60 = 5 seconds, shown as 01:02:05.
        timerText?.text = String.format(
            Locale.getDefault(), "%02d:%02d:%02d",
            elapsedSeconds / 3600, elapsedSeconds % 3600 / 60, elapsedSeconds % 60
        )
        // The runnable schedules itself again every second until removeCallbacks is called on
        // detach, on a non-checkin event or on a new start.
        handler.postDelayed(this, 1000)
      }
    }
    // Posting at once shows the first value without waiting a second.
    handler.post(timerRunnable!!)
  }

  private fun bindViews(view: View?) {
    // Every view reference stays null if inflation returned no view, and the safe calls elsewhere
    // then do nothing.
    checkOutLayout = view?.findViewById(AppResources.id.llCheckOut)
    clockInTimeText = view?.findViewById(AppResources.id.tvClockInTime)
    timerText = view?.findViewById(AppResources.id.tvClockInTimer)
    checkOutMainLayout = view?.findViewById(AppResources.id.llCheckOutMain)

    checkOutLayout?.setOnClickListener(this)
  }

  /**
   * A null argument means there is no usable check-in event to show.
   */
  interface HomeTimeDataListener {
    fun onTimeCacheDataSuccess(attendanceEvent: AttendanceEvent?)
  }
}
