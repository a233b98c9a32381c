/*
 * Checks the tools screen opened from the drawer's "Admin and tools" row. Each test signs in
 * first, then open() starts the screen from a fresh main screen, labels() reads its rows, and
 * opens() taps one row by label and names the activity it started. A supervisor with isBeaconDemo
 * set gets five rows in a fixed order; a plain sign-in gets only the last three.
 */
package com.renrirel.knownuggets.service.activities.tools

import com.renrirel.knownuggets.service.tapRow
import android.widget.ListView
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.activities.attendancereport.AttendanceReportActivity
import com.renrirel.knownuggets.service.activities.credit.CreditActivity
import com.renrirel.knownuggets.service.activities.nearby.NearByActivity
import com.renrirel.knownuggetssdk.AppResources
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** The tools list (drawer "Admin and tools") and the screens its rows open. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ToolsActivityTest {

    /** The drawer's "Admin and tools" row; returns the tools screen and its list. */
    private fun open(): Pair<ToolsActivity, ListView> {
        val activity = MainScreen.start<ToolsActivity>(MainScreen.drawerRow(MainScreen.open(), "Admin and tools"))
        return activity to activity.findViewById(AppResources.id.toolsList)
    }

    /**
     * Reads labels from the adapter's items rather than drawn rows, so every item counts.
     */
    private fun labels(list: ListView) = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }

    private fun opens(activity: ToolsActivity, list: ListView, label: String): String {
        // A label not in the list gives -1, so each label passed must appear in labels(list).
        val position = labels(list).indexOf(label)
        list.tapRow(position)
        // nextStartedActivity takes the started intent off Robolectric's queue, so each call reads
        // only the row just tapped.
        return shadowOf(activity).nextStartedActivity.component!!.className
    }

    @Test
    fun adminToolsOpenTheirScreens() {
        MainScreen.signInWithOrg(supervisor = true, user = mapOf("isBeaconDemo" to true))
        val (activity, list) = open()
        assertEquals(listOf("Attendance report", "Nearby", "Language selection", "Diagnostics", "Credit"), labels(list))
        assertEquals(AttendanceReportActivity::class.java.name, opens(activity, list, "Attendance report"))
        assertEquals(NearByActivity::class.java.name, opens(activity, list, "Nearby"))
        assertEquals(CreditActivity::class.java.name, opens(activity, list, "Credit"))
    }

    @Test
    fun aPlainUserGetsNoAdminOrBeaconTools() {
        MainScreen.signInWithOrg()
        assertEquals(listOf("Language selection", "Diagnostics", "Credit"), labels(open().second))
    }
}
