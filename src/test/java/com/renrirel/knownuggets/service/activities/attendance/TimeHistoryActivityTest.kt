package com.renrirel.knownuggets.service.activities.attendance

import com.renrirel.knownuggets.service.tapRow
import com.renrirel.knownuggets.service.tap
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The Time tab's history lists my clock events, and one event's details. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class TimeHistoryActivityTest {

    /** The Time tab keeps reposting work, so the looper runs for a while instead of till idle. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /** Signs in to an org whose only bottom tab is Time; returns my clock events' node. */
    private fun signIn() = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("time"),
        "selfieConfig" to "none", "disableGPS" to true)).reference
        .child("clientOrganizations/org1/attendanceEvents/${MainScreen.UID}")

    /** The main screen's Time tab, then its history. */
    private fun openHistory(): TimeHistoryActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        main.findViewById<View>(AppResources.id.llViewHistoryWrap).tap()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(TimeHistoryActivity::class.java.name, intent.component!!.className)
        val history = Robolectric.buildActivity(TimeHistoryActivity::class.java, intent).setup().get()
        settle()
        return history
    }

    @Test
    fun historyListsMyEventsAndOpensTheirDetails() {
        val events = signIn()
        events.child("k1").setValue(mapOf("event" to "checkIn", "createdAt" to 1_700_000_000_000L, "project" to "Depot",
            "location" to mapOf("latitude" to 1.0, "longitude" to 2.0, "address" to "Main St")))
        events.child("k1||out").setValue(mapOf("event" to "checkOut", "createdAt" to 1_700_000_360_000L,
            "location" to mapOf("latitude" to 1.0, "longitude" to 2.0, "address" to "Main St")))
        events.child("k0").setValue(mapOf("event" to "checkIn"))   // no time: never shown

        val history = openHistory()
        val list = history.findViewById<ListView>(AppResources.id.lvCheckInHistory)
        // Two timed events, newest first; with less than a page there is no "load more" footer.
        assertEquals(2, list.adapter.count)
        assertEquals("checkOut", (list.adapter.getItem(0) as AttendanceEvent).event)
        assertEquals(View.GONE, history.findViewById<TextView>(AppResources.id.tvEmptyList).visibility)

        list.tapRow(1)
        val detailIntent = shadowOf(history).nextStartedActivity
        assertEquals(TimeHistoryDetailActivity::class.java.name, detailIntent.component!!.className)
        val detail = Robolectric.buildActivity(TimeHistoryDetailActivity::class.java, detailIntent).setup().get()
        assertEquals(detail.getString(AppResources.string.check_in),
            detail.findViewById<TextView>(AppResources.id.tvEventName).text.toString())
        assertEquals("Main St", detail.findViewById<TextView>(AppResources.id.tvAddress).text.toString())
    }

    @Test
    fun theMapIconOfAnEventAtWholeDegreesOpensTheMap() {
        // Whole-degree coordinates come back from the database as whole numbers.
        signIn().child("k1").setValue(mapOf("event" to "checkIn", "createdAt" to 1_700_000_000_000L, "project" to "Depot",
            "location" to mapOf("latitude" to 1.0, "longitude" to 2.0, "address" to "Main St")))
        val maps = ComponentName("com.google.android.apps.maps", "Maps")
        shadowOf(RuntimeEnvironment.getApplication().packageManager).run {
            addActivityIfNotPresent(maps)
            addIntentFilterForActivity(maps, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("geo") })
        }
        val history = openHistory()
        history.findViewById<ListView>(AppResources.id.lvCheckInHistory).tapRow(0)
        val detail = Robolectric.buildActivity(TimeHistoryDetailActivity::class.java, shadowOf(history).nextStartedActivity).setup().get()
        detail.findViewById<View>(AppResources.id.ivOpenMap).tap()
        assertEquals("geo:1.0,2.0", shadowOf(detail).nextStartedActivity?.data?.toString()?.substringBefore("?"))
    }

    @Test
    fun nineEventsFitOnePageWithNoLoadMore() {
        val events = signIn()
        for (i in 1..9) events.child("k$i").setValue(mapOf("event" to "checkIn", "createdAt" to 1_700_000_000_000L + i))
        // All nine are listed, and no "load more" footer follows them.
        assertEquals(9, openHistory().findViewById<ListView>(AppResources.id.lvCheckInHistory).adapter.count)
    }

    @Test
    fun anEmptyHistorySaysSo() {
        signIn()
        assertEquals(View.VISIBLE, openHistory().findViewById<TextView>(AppResources.id.tvEmptyList).visibility)
    }
}
