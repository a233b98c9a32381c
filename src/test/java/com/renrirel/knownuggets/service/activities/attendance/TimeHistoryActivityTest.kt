package com.renrirel.knownuggets.service.activities.attendance

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent
import com.renrirel.knownuggetssdk.modelClasses.User
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 49: the history list of my clock events, and one event's details. */
@RunWith(RobolectricTestRunner::class)
class TimeHistoryActivityTest {

    /** The extras MainActivity.onViewHistoryClicked passes. */
    private fun historyIntent(uid: String) = Intent(RuntimeEnvironment.getApplication(), TimeHistoryActivity::class.java)
        .putExtras(Bundle().apply {
            putSerializable("user", User().apply { key = uid; organization = "org1" })
            putBoolean("hideAttendanceAddress", false)
            putBoolean("isMultiCheckin", false)
            putString("specialField", "")
        })

    @Test
    fun historyListsMyEventsAndOpensTheirDetails() {
        val db = Session.signIn()
        val uid = Helper.getUserUid(RuntimeEnvironment.getApplication())
        val events = db.reference.child("clientOrganizations/org1/attendanceEvents/$uid")
        events.child("k1").setValue(mapOf("event" to "checkIn", "createdAt" to 1_700_000_000_000L, "project" to "Depot",
            "location" to mapOf("latitude" to 1.0, "longitude" to 2.0, "address" to "Main St")))
        events.child("k1||out").setValue(mapOf("event" to "checkOut", "createdAt" to 1_700_000_360_000L,
            "location" to mapOf("latitude" to 1.0, "longitude" to 2.0, "address" to "Main St")))
        events.child("k0").setValue(mapOf("event" to "checkIn"))   // no time: never shown

        val history = Robolectric.buildActivity(TimeHistoryActivity::class.java, historyIntent(uid)).setup().get()
        Session.idle()
        val list = history.findViewById<ListView>(AppResources.id.lvCheckInHistory)
        // Two timed events, newest first; with less than a page there is no "load more" footer.
        assertEquals(2, list.adapter.count)
        assertEquals("checkOut", (list.adapter.getItem(0) as AttendanceEvent).event)
        assertEquals(View.GONE, history.findViewById<TextView>(AppResources.id.tvEmptyList).visibility)

        list.performItemClick(null, 1, 1)
        val detailIntent = shadowOf(history).nextStartedActivity
        assertEquals(TimeHistoryDetailActivity::class.java.name, detailIntent.component!!.className)
        val detail = Robolectric.buildActivity(TimeHistoryDetailActivity::class.java, detailIntent).setup().get()
        assertEquals(detail.getString(AppResources.string.check_in),
            detail.findViewById<TextView>(AppResources.id.tvEventName).text.toString())
        assertEquals("Main St", detail.findViewById<TextView>(AppResources.id.tvAddress).text.toString())
    }

    @Test
    fun anEmptyHistorySaysSo() {
        Session.signIn()
        val uid = Helper.getUserUid(RuntimeEnvironment.getApplication())
        val history = Robolectric.buildActivity(TimeHistoryActivity::class.java, historyIntent(uid)).setup().get()
        Session.idle()
        assertEquals(View.VISIBLE, history.findViewById<TextView>(AppResources.id.tvEmptyList).visibility)
    }
}
