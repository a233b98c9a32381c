package com.renrirel.knownuggetssdk.activities.shiftDetail

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.fragments.shiftSchedule.ShiftData
import com.renrirel.knownuggets.service.fragments.shiftSchedule.ShiftData.HOUR
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.activities.shiftSchedule.CreateShiftActivity
import com.renrirel.knownuggetssdk.utils.DataUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.renrirel.knownuggetssdk.activities.editShiftAttendance.EditShiftAttendanceActivity

/** Job 59: a roster manager opens a location's day, removes a user's shift and opens one to edit. */
@RunWith(RobolectricTestRunner::class)
class AllShiftDetailActivityTest {

    @Test
    fun aManagerRemovesAShiftAndOpensAnotherToEdit() {
        val db = ShiftData.signIn(mapOf("isAllShift" to true),
            user = mapOf("isAdmin" to true, "ACL" to mapOf("dashboard" to mapOf("roster" to 65535L))))
        val org = ShiftData.org(db)
        val today = ShiftData.day()
        val start = ShiftData.midnight() + 9 * HOUR
        org.child("config/locations/loc1").setValue(mapOf("name" to "Store 12", "active" to true))
        org.child("shifts/locations/loc1").setValue(mapOf("name" to "Store 12", "slots" to mapOf("slot1" to mapOf("name" to "Morning"))))
        org.child("users/u2").setValue(mapOf("firstName" to "Eve", "lastName" to "Worker"))
        org.child("users/u3").setValue(mapOf("firstName" to "Tom", "lastName" to "Clerk"))
        val slot = mapOf("shiftSlot" to mapOf("id" to "slot1", "slot" to mapOf("name" to "Morning")))
        ShiftData.shift(db, "sh2", "u2", start, 8, "Store 12", slot)
        ShiftData.shift(db, "sh3", "u3", start, 4, "Store 12", slot)

        // The roster tab lists the day at Store 12; its row opens the day's staff.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Session.idle()
        // The main screen stores the user's roster rights when the org has a schedule.
        assertEquals(65535L, DataUtils.getRoster(RuntimeEnvironment.getApplication()))
        ShiftData.row(main.findViewById(com.renrirel.knownuggets.service.AppResources.id.all_shift_list_view), "Store 12")
            .findViewById<View>(AppResources.id.all_shift_row_layout).performClick()
        val detail = Robolectric.buildActivity(AllShiftDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        Session.idle()
        val screen = detail.window.decorView
        val texts = ShiftData.texts(screen)
        assertTrue(texts.toString(), texts.containsAll(listOf("Store 12", "Eve Worker", "Tom Clerk")))

        ShiftData.row(screen, "Tom Clerk").findViewById<View>(AppResources.id.container).performClick()
        ShiftData.settle(screen)
        ShadowDialog.getLatestDialog().findViewById<View>(AppResources.id.llEditShift).performClick()
        val edit = shadowOf(detail).nextStartedActivity
        assertEquals(CreateShiftActivity::class.java.name, edit.component!!.className)
        assertEquals("sh3", edit.getStringExtra("shiftId"))
        assertEquals(today, edit.getStringExtra("shiftDay"))

        ShiftData.row(screen, "Eve Worker").findViewById<View>(AppResources.id.container).performClick()
        ShiftData.settle(screen)
        ShadowDialog.getLatestDialog().findViewById<View>(AppResources.id.llDeleteShift).performClick()
        Session.idle()
        val confirm = ShadowDialog.getLatestDialog()
        assertTrue(confirm.findViewById<TextView>(AppResources.id.tvMessage).text.startsWith("Eve Worker will be removed from Morning("))
        confirm.findViewById<View>(AppResources.id.tvCancel).performClick()   // labelled "Remove"
        Session.idle()
        val request = (ShiftData.value(db.reference.child("RPC/addShift/request")) as Map<*, *>).values.single() as Map<*, *>
        val entry = (request["shiftData"] as List<*>).single() as Map<*, *>
        assertEquals("sh2", entry["shiftId"])
        assertEquals(today, entry["shiftDay"])
        assertEquals(true, entry["isDeleting"])
        // The roster backend removes the shift and the screen closes.
        assertEquals(null, ShiftData.value(org.child("shifts/days/$today/sh2")))
        assertTrue(detail.isFinishing)
    }

    /** Attendance corrections are checked before they are sent: no overlapping or inverted clock pairs. */
    @Test
    fun aCorrectionIsSentOnlyWhenItsClockPairsNeitherOverlapNorInvert() {
        val db = ShiftData.signIn()
        val start = System.currentTimeMillis() - 10 * HOUR
        ShiftData.shift(db, "sh2", "u2", start, 8)
        val events = ShiftData.org(db).child("attendanceEvents/u2")
        // A clock-in and clock-out on the shift, as the Time tab stores them.
        fun pair(id: String, ci: Long, co: Long) = mapOf(
            "c$id" to mapOf("event" to "checkIn", "createdAt" to ci, "shiftId" to "sh2"),
            "o$id" to mapOf("event" to "checkOut", "createdAt" to co, "shiftId" to "sh2", "clockInReferenceKey" to "c$id"))
        fun open(vararg pairs: Map<String, Any>): EditShiftAttendanceActivity {
            events.setValue(pairs.reduce { all, pair -> all + pair })
            Session.idle()
            // As the roster's edit-attendance action opens it.
            val intent = Intent(RuntimeEnvironment.getApplication(), EditShiftAttendanceActivity::class.java)
                .putExtra("shiftId", "sh2").putExtra("shiftDay", ShiftData.day(start)).putExtra("startTime", start)
                .putExtra("endTime", start + 8 * HOUR).putExtra("userName", "Eve Worker").putExtra("userId", "u2")
                .putExtra("locationId", "loc1").putExtra("slotId", "slot1").putExtra("editAttendance", true)
            val screen = Robolectric.buildActivity(EditShiftAttendanceActivity::class.java, intent).setup().get()
            Session.idle()
            return screen
        }
        fun sent() = (ShiftData.value(db.reference.child("RPC/editAttendance/request")) as Map<*, *>?)?.size ?: 0

        val overlapping = open(pair("1", start, start + 3 * HOUR), pair("2", start + 3 * HOUR, start + 8 * HOUR))
        overlapping.findViewById<View>(AppResources.id.btnSave).performClick()
        Session.idle()
        assertEquals("Overlap detected", ShadowToast.getTextOfLatestToast())
        assertEquals(0, sent())

        ShadowToast.reset()
        val inverted = open(pair("3", start + 2 * HOUR, start + HOUR))
        inverted.findViewById<View>(AppResources.id.btnSave).performClick()
        Session.idle()
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        assertEquals(0, sent())

        val clean = open(pair("4", start, start + 3 * HOUR), pair("5", start + 4 * HOUR, start + 8 * HOUR))
        clean.findViewById<View>(AppResources.id.btnSave).performClick()
        Session.idle()
        val request = (ShiftData.value(db.reference.child("RPC/editAttendance/request")) as Map<*, *>).values.single() as Map<*, *>
        assertEquals("sh2", request["shiftId"])
        assertEquals("u2", request["shiftUserId"])
        assertEquals(2, (request["editedData"] as List<*>).size)
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        assertTrue(clean.isFinishing)
        // The attendance backend keeps the pairs and sets the shift's clock times from them.
        assertEquals(setOf("c4", "o4", "c5", "o5"), (ShiftData.value(events) as Map<*, *>).keys)
        val shift = ShiftData.value(ShiftData.org(db).child("shifts/days/${ShiftData.day(start)}/sh2")) as Map<*, *>
        assertEquals(start, shift["clockin"])
        assertEquals(start + 8 * HOUR, shift["clockout"])
    }
}
