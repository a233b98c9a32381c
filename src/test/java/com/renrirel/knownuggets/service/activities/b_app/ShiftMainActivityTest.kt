/*
 * Exercises ShiftMainActivity, the shift hub, under Robolectric with a database signed in through
 * Session. The first test taps each button from a table of ids and relative class names, checks
 * the intent each tap queues, then starts that screen from the intent and checks it stays open.
 * The second test reads the clock button and info text before any data, then writes a shift and a
 * matching checkIn attendance entry and checks that both views change after Session.idle().
 */
package com.renrirel.knownuggets.service.activities.b_app

import com.renrirel.knownuggets.service.tap
import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.renrirel.knownuggets.service.AppResources
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.b_app.shift.ShiftMainActivity
import com.renrirel.knownuggetssdk.Helper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The shift test hub: each button opens its screen; the clock button follows my attendance. */
@RunWith(RobolectricTestRunner::class)
class ShiftMainActivityTest {

    @Test
    fun everyButtonOpensItsScreen() {
        Session.signIn()
        val hub = Robolectric.buildActivity(ShiftMainActivity::class.java).setup().get()
        Session.idle()
        val targets = mapOf(
            AppResources.id.btn_my_shift to "myShift.MyShiftActivity",
            AppResources.id.btn_all_shift to "allShift.AllShiftActivity",
            AppResources.id.btn_open_shift to "openShift.OpenShiftActivity",
            AppResources.id.btn_my_overtime_request to "myOvertimeRequest.MyOvertimeRequestActivity",
            AppResources.id.btn_received_overtime_applications to "receivedOvertimeApplications.ReceivedOvertimeApplicationsActivity",
            AppResources.id.btn_my_attendance_edit_request to "myAttendanceEditRequest.MyAttendanceEditRequestActivity",
            AppResources.id.btn_received_attendance_edit_applications to "receivedAttendanceEditApplications.ReceivedAttendanceEditApplicationsActivity")
        for ((button, target) in targets) {
            hub.findViewById<View>(button).tap()
            // nextStartedActivity removes the intent it returns, so each pass sees only its own
            // tap's intent.
            val intent = shadowOf(hub).nextStartedActivity
            // Expected names are relative to the hub's package: the package name, a dot, then a
            // suffix such as myShift.MyShiftActivity.
            assertEquals(ShiftMainActivity::class.java.`package`!!.name + "." + target, intent.component!!.className)
            @Suppress("UNCHECKED_CAST")
            val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            Session.idle()
            // The target string is the failure message, naming the screen that closed.
            assertFalse(target, screen.isFinishing)
        }
    }

    @Test
    fun aClockInAfterTheFirstStateShowsItsSummary() {
        val db = Session.signIn()
        val hub = Robolectric.buildActivity(ShiftMainActivity::class.java).setup().get()
        Session.idle()
        val clock = hub.findViewById<Button>(AppResources.id.btn_clock_in_out)
        val info = hub.findViewById<TextView>(AppResources.id.tv_clock_info)
        // The first state only sets the label.
        assertEquals("Clock In", clock.text.toString())
        // No summary is shown while the user has no attendance entry.
        assertTrue(info.text.isEmpty())

        val uid = Helper.getUserUid(RuntimeEnvironment.getApplication())
        // The shift belongs to the signed-in user; its endTime is 28,800,000 ms after its
        // startTime, which is eight hours.
        db.reference.child("clientOrganizations/org1/shifts/days/2024-05-06/s1").setValue(mapOf(
            "userId" to uid, "startTime" to 1715000000000L, "endTime" to 1715028800000L, "location" to "Store 12"))
        // The checkIn points back to the shift through shiftId and shiftDay and is 100,000 ms
        // after the shift's start. The summary's Location matches the shift's location, and
        // Attendance Location matches this entry's locationName.
        db.reference.child("clientOrganizations/org1/attendanceCacheData/$uid/e1").setValue(mapOf(
            "event" to "checkIn", "createdAt" to 1715000100000L, "shiftId" to "s1", "shiftDay" to "2024-05-06",
            "locationName" to "Gate A"))
        Session.idle()

        // After a checkIn the button offers the opposite action.
        assertEquals("Clock Out", clock.text.toString())
        assertEquals(View.VISIBLE, info.visibility)
        val summary = info.text.toString()
        assertTrue(summary, summary.startsWith("Clock In Successful\nChecked In At: "))
        assertTrue(summary, summary.contains("Location: Store 12"))
        assertTrue(summary, summary.endsWith("Attendance Location: Gate A"))
    }
}
