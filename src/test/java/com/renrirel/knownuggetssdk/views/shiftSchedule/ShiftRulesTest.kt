package com.renrirel.knownuggetssdk.views.shiftSchedule

import android.content.Intent
import android.view.View
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.fragments.shiftSchedule.ShiftData
import com.renrirel.knownuggets.service.fragments.shiftSchedule.ShiftData.HOUR
import com.renrirel.knownuggets.service.fragments.shiftSchedule.ShiftData.UID
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.activities.shiftDetail.ShiftDetailActivity
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem
import com.renrirel.knownuggetssdk.views.shiftSchedule.shiftDetail.ShiftDetailHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

/** The rules the shift screens rest on: who may take an open shift, and what a shift offers when. */
@RunWith(RobolectricTestRunner::class)
class ShiftRulesTest {

    /** The shift detail screen, opened with the extras the shift list passes for [map]. */
    private fun open(key: String, map: Map<String, Any>, pageType: String = "myshift"): ShiftDetailActivity {
        val item = ShiftListItem()
        item.setKey(key)
        item.setUserId(map["userId"] as String)
        item.setStartTime(map["startTime"] as Long)
        item.setEndTime(map["endTime"] as Long)
        item.setLocation(map["location"] as String?)
        item.setShiftDay(ShiftData.day(map["startTime"] as Long))
        item.setShiftMap(HashMap(map))
        val checkedIn = map["isCheckedIn"] as? Boolean
        if (checkedIn != null) item.setCheckedIn(checkedIn) else item.setFirstClockin(true)
        (map["clockout"] as? Long)?.let { item.setClockout(it) }
        @Suppress("UNCHECKED_CAST")
        (map["events"] as? HashMap<String, Any>)?.let { item.setEvents(it) }
        val intent = Intent(RuntimeEnvironment.getApplication(), ShiftDetailActivity::class.java)
            .putExtra("shiftListItem", item).putExtra("pageType", pageType).putExtra("isFromShiftList", true)
            .putExtra("userId", UID).putExtra("isKiosk", true)
        val detail = Robolectric.buildActivity(ShiftDetailActivity::class.java, intent).setup().get()
        ShiftData.settle(detail.window.decorView)
        return detail
    }

    private fun visible(detail: ShiftDetailActivity, id: Int) = detail.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun anOpenShiftIsOnlyForTheUsersItNamesAndOnlyUntilClaimed() {
        val user = hashMapOf<String, Any>("role" to "cashier", "location" to "loc1")
        fun valid(forUsers: Any?) = ShiftDetailHelper.isValidOpenShift(
            if (forUsers == null) hashMapOf() else hashMapOf("forUsers" to forUsers), user)
        assertTrue(valid(null))
        assertTrue(valid(hashMapOf<String, Any?>()))
        assertTrue(valid(hashMapOf("role" to arrayListOf("cashier", "stocker"))))
        assertFalse(valid(hashMapOf("role" to arrayListOf("stocker"))))
        assertFalse(valid(hashMapOf("role" to arrayListOf("cashier"), "location" to arrayListOf("loc2"))))
        assertFalse(valid(hashMapOf("role" to "cashier")))

        ShiftData.signIn(user = mapOf("role" to "cashier"))
        val start = System.currentTimeMillis() + HOUR
        val open = mapOf("userId" to "open-shift", "startTime" to start, "endTime" to start + 2 * HOUR, "location" to "Store 9",
            "availableSlots" to 1L)
        // Not for my role: the screen closes.
        val other = open("o1", open + mapOf("forUsers" to hashMapOf("role" to arrayListOf("stocker"))), "openshift")
        assertEquals("This shift is no longer available", ShadowToast.getTextOfLatestToast())
        assertTrue(other.isFinishing)
        // Already asked for: Accept stays but cannot be pressed again.
        val asked = open("o2", open + mapOf("events" to hashMapOf(UID to "inprogress")), "openshift")
        assertFalse(asked.isFinishing)
        assertFalse(asked.findViewById<View>(AppResources.id.bAccept).isClickable)
        // Over: no Accept.
        val over = open("o3", open + mapOf("startTime" to start - 5 * HOUR, "endTime" to start - 3 * HOUR), "openshift")
        assertFalse(visible(over, AppResources.id.bAccept))
    }

    @Test
    fun aShiftOffersDropAndClockInBeforeItEndsAndHelpAfter() {
        ShiftData.signIn(mapOf("isDropShiftEnabled" to true,
            "attendanceRequests" to mapOf("overtimeMins" to 30L, "allowEditAttendance" to false)))
        val now = System.currentTimeMillis()
        val mine = mapOf("userId" to UID, "location" to "Store 12")

        val upcoming = open("s1", mine + mapOf("startTime" to now + HOUR, "endTime" to now + 3 * HOUR))
        assertTrue(visible(upcoming, AppResources.id.bDecline))
        assertTrue(visible(upcoming, AppResources.id.bStartShift))
        assertFalse(visible(upcoming, AppResources.id.ivHelp))

        // Ended, clocked out 45 minutes late: no drop or clock-in; help offers overtime only.
        val end = now - HOUR
        val late = open("s2", mine + mapOf("startTime" to end - 2 * HOUR, "endTime" to end, "isCheckedIn" to false,
            "clockout" to end + 45 * 60_000L))
        assertFalse(visible(late, AppResources.id.bDecline))
        assertFalse(visible(late, AppResources.id.bStartShift))
        assertTrue(visible(late, AppResources.id.ivHelp))
        late.findViewById<View>(AppResources.id.ivHelp).performClick()
        Session.idle()
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        assertEquals(listOf("Overtime request"), (0 until menu.size()).map { menu.getItem(it).title.toString() })

        // Clocked out 10 minutes late is no overtime; still clocked in gets no help either.
        val onTime = open("s3", mine + mapOf("startTime" to end - 2 * HOUR, "endTime" to end, "isCheckedIn" to false,
            "clockout" to end + 10 * 60_000L))
        assertFalse(visible(onTime, AppResources.id.ivHelp))
        val stillIn = open("s4", mine + mapOf("startTime" to end - 2 * HOUR, "endTime" to end, "isCheckedIn" to true,
            "clockout" to end + 45 * 60_000L))
        assertFalse(visible(stillIn, AppResources.id.ivHelp))
    }
}
