package com.renrirel.knownuggets.service.livenotification

import com.renrirel.knownuggets.service.tap
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.activities.shiftSchedule.ShiftDetailActivity
import com.renrirel.knownuggets.service.fragments.shiftSchedule.ShiftData
import com.renrirel.knownuggetssdk.AppResources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The live "on shift" notification: booked by a shift clock-in, counting down, then the End-shift button. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class LiveNotificationShiftServiceTest {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun shown(): Notification =
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(178)

    /** What the notification's custom view shows once laid out. */
    private fun text(notification: Notification, id: Int): View =
        notification.bigContentView.apply(app, FrameLayout(app)).findViewById(id)

    /**
     * Signs in to an org with [liveActivity], opens today's shift from the Schedule tab and starts it;
     * returns the alarms set to start the live notification.
     */
    private fun startTodaysShift(liveActivity: Boolean): List<Intent> {
        val db = ShiftData.signIn(mapOf("liveActivity" to liveActivity, "selfieConfig" to "none", "disableGPS" to true))
        ShiftData.shift(db, "s1", ShiftData.UID, System.currentTimeMillis() + ShiftData.HOUR, location = "Store 12")
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val detail = ShiftData.openDetail(com.renrirel.knownuggets.service.AppResources.id.shiftListView, "Store 12")
        detail.findViewById<View>(AppResources.id.bStartShift).tap()
        ShiftData.settle()
        assertEquals("checkIn", ((ShiftData.value(ShiftData.org(db).child("attendanceEvents/${ShiftData.UID}")) as Map<*, *>)
            .values.single() as Map<*, *>)["event"])
        return shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
            .map { shadowOf(it.operation).savedIntent }
            .filter { it.component?.className == LiveNotificationShiftService::class.java.name }
    }

    /**
     * A shift clock-in, heard by the main screen, books the ongoing countdown when the org turns live activity
     * on; at the end its End-shift button opens the shift. Swiping it away stops the service; a restart
     * without its extras stops at once.
     */
    @Test
    fun aShiftClockInStartsTheLiveNotificationWhenTheOrgTurnsItOn() {
        assertTrue(startTodaysShift(liveActivity = false).isEmpty())

        val start = startTodaysShift(liveActivity = true).single()
        val service = Robolectric.buildService(LiveNotificationShiftService::class.java, start).create().startCommand(0, 1).get()
        assertTrue(shadowOf(service).lastForegroundNotification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val ticking = shown()
        // The shift starts in an hour and lasts two: progress counts from the service's start until then.
        assertTrue((text(ticking, AppResources.id.notification_title) as TextView).text.startsWith("Shift Ends in  2:59:"))
        assertTrue((text(ticking, AppResources.id.notification_name_location) as TextView).text.endsWith(", Store 12"))
        assertEquals(0, (text(ticking, AppResources.id.notification_progress) as ProgressBar).progress)
        assertEquals(View.GONE, text(ticking, AppResources.id.btnEndShift).visibility)
        // Folded, it counts down too.
        assertTrue(ticking.contentView.apply(app, FrameLayout(app)).findViewById<TextView>(AppResources.id.notification_title).text.startsWith("Shift Ends in"))

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3))
        val ended = shown()
        assertEquals(app.getString(com.renrirel.knownuggets.service.AppResources.string.end_shift_notification_message),
            (text(ended, AppResources.id.notification_title) as TextView).text)
        val endShift = text(ended, AppResources.id.btnEndShift)
        assertEquals(View.VISIBLE, endShift.visibility)
        // The shade shows the notification: its view is laid out in a window before the tap.
        app.getSystemService(WindowManager::class.java).addView(endShift.rootView, WindowManager.LayoutParams())
        shadowOf(Looper.getMainLooper()).idle()
        endShift.tap()
        val tap = shadowOf(app).nextStartedActivity
        assertEquals("new_shift", tap.getStringExtra("type"))
        assertTrue(tap.getBooleanExtra("endShift", false))
        val main = Robolectric.buildActivity(MainActivity::class.java, tap).setup().get()
        Session.idle()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(ShiftDetailActivity::class.java.name, opened.component!!.className)
        assertEquals("s1", opened.getStringExtra("shiftId"))

        val dismiss = shadowOf(shown().deleteIntent)
        assertTrue(dismiss.isBroadcast)
        val receivers = app.packageManager.queryBroadcastReceivers(dismiss.savedIntent, 0)
        assertEquals(1, receivers.size)
        dismiss.savedIntent.let { LiveNotificationShiftService.NotificationDismissReceiver().onReceive(app, it) }
        assertEquals(LiveNotificationShiftService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)

        val restarted = Robolectric.buildService(LiveNotificationShiftService::class.java).create().get()
        assertEquals(android.app.Service.START_NOT_STICKY, restarted.onStartCommand(null, 0, 2))
        assertTrue(shadowOf(restarted).isStoppedBySelf)
    }
}
