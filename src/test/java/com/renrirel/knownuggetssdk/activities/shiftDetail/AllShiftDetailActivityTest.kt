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
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.AllShiftItem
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
import java.util.Calendar

/** Job 59: a roster manager opens a location's day, removes a user's shift and opens one to edit. */
@RunWith(RobolectricTestRunner::class)
class AllShiftDetailActivityTest {

    @Test
    fun aManagerRemovesAShiftAndOpensAnotherToEdit() {
        val db = ShiftData.signIn(mapOf("isAllShift" to true),
            user = mapOf("isAdmin" to true, "ACL" to mapOf("dashboard" to mapOf("roster" to 65535L))))
        // The main screen stores the user's roster rights when the org has a schedule.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        Session.idle()
        assertEquals(65535L, DataUtils.getRoster(RuntimeEnvironment.getApplication()))

        val org = ShiftData.org(db)
        val day = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        val today = ShiftData.day(day.timeInMillis)
        val start = day.timeInMillis + 9 * HOUR
        org.child("shifts/locations/loc1").setValue(mapOf("name" to "Store 12", "slots" to mapOf("slot1" to mapOf("name" to "Morning"))))
        org.child("shifts/daily-user-updates/$today/loc1/slot1").setValue(mapOf(
            "u2" to mapOf("userName" to "Eve Worker", "shiftId" to "sh2", "startTime" to start, "endTime" to start + 8 * HOUR),
            "u3" to mapOf("userName" to "Tom Clerk", "shiftId" to "sh3", "startTime" to start, "endTime" to start + 4 * HOUR)))
        org.child("shifts/days/$today/sh2").setValue(mapOf("userId" to "u2", "startTime" to start, "endTime" to start + 8 * HOUR))
        Session.idle()

        // As the roster list opens a row.
        val item = AllShiftItem().apply { date = today; dateMS = day.timeInMillis; locationId = "loc1"; shiftLocation = "Store 12" }
        val detail = Robolectric.buildActivity(AllShiftDetailActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), AllShiftDetailActivity::class.java).putExtra("shiftItem", item)).setup().get()
        Session.idle()
        val screen = detail.window.decorView
        val texts = ShiftData.texts(screen)
        assertTrue(texts.toString(), texts.containsAll(listOf("Store 12", "Eve Worker", "Tom Clerk")))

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

        ShiftData.row(screen, "Tom Clerk").findViewById<View>(AppResources.id.container).performClick()
        ShiftData.settle(screen)
        ShadowDialog.getLatestDialog().findViewById<View>(AppResources.id.llEditShift).performClick()
        val edit = shadowOf(detail).nextStartedActivity
        assertEquals(CreateShiftActivity::class.java.name, edit.component!!.className)
        assertEquals("sh3", edit.getStringExtra("shiftId"))
        assertEquals(today, edit.getStringExtra("shiftDay"))
    }

    /** Attendance corrections are checked before they are sent: no overlapping or inverted clock pairs. */
    @Test
    fun aCorrectionIsSentOnlyWhenItsClockPairsNeitherOverlapNorInvert() {
        val db = ShiftData.signIn()
        val start = System.currentTimeMillis() - 10 * HOUR
        fun pair(id: String, ci: Long, co: Long) = mapOf("ci" to mapOf("createdAt" to ci, "eventId" to "c$id"),
            "co" to mapOf("createdAt" to co, "eventId" to "o$id"))
        fun open(vararg pairs: Map<String, Any>): EditShiftAttendanceActivity {
            // As the roster's edit-attendance action opens it.
            val intent = Intent(RuntimeEnvironment.getApplication(), EditShiftAttendanceActivity::class.java)
                .putExtra("shiftId", "sh2").putExtra("shiftDay", ShiftData.day(start)).putExtra("startTime", start)
                .putExtra("endTime", start + 8 * HOUR).putExtra("userName", "Eve Worker").putExtra("userId", "u2")
                .putExtra("locationId", "loc1").putExtra("slotId", "slot1").putExtra("editAttendance", true)
            val screen = Robolectric.buildActivity(EditShiftAttendanceActivity::class.java, intent).setup().get()
            Session.idle()
            val key = ShiftData.latest(db.reference.child("RPC/timeEvents/request")).first
            db.reference.child("RPC/timeEvents/response/$key").setValue(mapOf("success" to true, "count" to pairs.size.toLong(),
                "results" to pairs.toList()))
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
        val (key, request) = (ShiftData.value(db.reference.child("RPC/editAttendance/request")) as Map<*, *>).entries.single()
        request as Map<*, *>
        assertEquals("sh2", request["shiftId"])
        assertEquals("u2", request["shiftUserId"])
        assertEquals(2, (request["editedData"] as List<*>).size)
        db.reference.child("RPC/editAttendance/response/$key").setValue(mapOf("success" to true))
        Session.idle()
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        assertTrue(clean.isFinishing)
    }
}
