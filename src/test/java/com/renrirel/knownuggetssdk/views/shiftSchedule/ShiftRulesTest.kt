package com.renrirel.knownuggetssdk.views.shiftSchedule

import com.renrirel.knownuggets.service.tap
import android.view.View
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.fragments.shiftSchedule.ShiftData
import com.renrirel.knownuggets.service.fragments.shiftSchedule.ShiftData.HOUR
import com.renrirel.knownuggets.service.fragments.shiftSchedule.ShiftData.UID
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.activities.shiftDetail.ShiftDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPopupMenu

/** The rules the shift screen rests on: what a shift of mine, opened from my shifts, offers when. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ShiftRulesTest {

    /** My shift at [location], opened from the Schedule tab. */
    private fun open(location: String) = ShiftData.openDetail(com.renrirel.knownuggets.service.AppResources.id.shiftListView, location)

    private fun visible(detail: ShiftDetailActivity, id: Int) = detail.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun aShiftOffersDropAndClockInBeforeItEndsAndHelpAfter() {
        val db = ShiftData.signIn(mapOf("isDropShiftEnabled" to true,
            "attendanceRequests" to mapOf("overtimeMins" to 30L, "allowEditAttendance" to false)))
        val now = System.currentTimeMillis()
        val end = now - HOUR
        ShiftData.shift(db, "s1", UID, now + HOUR, location = "Store 1")
        // Ended: clocked out 45 or 10 minutes late, or still clocked in, as the shift records it. The app's
        // clock-out writes these at the real time, and clock-in ends with the shift: no test waits so long.
        for ((n, state) in listOf(false to 45, false to 10, true to 45).withIndex())
            ShiftData.shift(db, "s${n + 2}", UID, end - 2 * HOUR, location = "Store ${n + 2}",
                extra = mapOf("isCheckedIn" to state.first, "clockout" to end + state.second * 60_000L))

        val upcoming = open("Store 1")
        assertTrue(visible(upcoming, AppResources.id.bDecline))
        assertTrue(visible(upcoming, AppResources.id.bStartShift))
        assertFalse(visible(upcoming, AppResources.id.bEndShift))
        assertFalse(visible(upcoming, AppResources.id.ivHelp))

        // Clocked out 45 minutes late: no drop or clock-in; help offers overtime only.
        val late = open("Store 2")
        assertFalse(visible(late, AppResources.id.bDecline))
        assertFalse(visible(late, AppResources.id.bStartShift))
        assertTrue(visible(late, AppResources.id.ivHelp))
        late.findViewById<View>(AppResources.id.ivHelp).tap()
        Session.idle()
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        assertEquals(listOf("Overtime request"), (0 until menu.size()).map { menu.getItem(it).title.toString() })

        // Clocked out 10 minutes late is no overtime; still clocked in gets no help either.
        assertFalse(visible(open("Store 3"), AppResources.id.ivHelp))
        assertFalse(visible(open("Store 4"), AppResources.id.ivHelp))
    }
}
