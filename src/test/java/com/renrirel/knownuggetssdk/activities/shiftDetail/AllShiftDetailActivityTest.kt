/*
 * Covers the roster manager's screens for one location's day: listing its shifts, removing and
 * editing a shift, following a shift removed elsewhere, the new-shift form's location and leave
 * balance, and attendance corrections. Every test signs in through signInAsRosterManager, which
 * seeds Store 12 with its Morning slot and two colleagues, then seeds shifts with ShiftData.shift.
 * openStore12 reaches the day screen from the main screen's All shifts tab, and actions opens a
 * colleague's sheet on it. Requests that go out are read back under the database's RPC paths, and
 * the outcomes that the roster and attendance backends write are checked after them.
 */
package com.renrirel.knownuggetssdk.activities.shiftDetail

import com.renrirel.knownuggets.service.tap
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.shiftSchedule.CreateShiftActivity as CreateShift
import com.renrirel.knownuggetssdk.activities.userSearch.UserSearchActivity
import com.renrirel.knownuggets.service.AppResources as Service
import com.google.firebase.database.FirebaseDatabase
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.fragments.shiftSchedule.ShiftData
import com.renrirel.knownuggets.service.fragments.shiftSchedule.ShiftData.HOUR
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.activities.shiftSchedule.CreateShiftActivity
import com.renrirel.knownuggetssdk.utils.DataUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.renrirel.knownuggetssdk.activities.editShiftAttendance.EditShiftAttendanceActivity

/** A roster manager opens a location's day, removes a user's shift, opens one to edit and corrects attendance. */
@RunWith(RobolectricTestRunner::class)
class AllShiftDetailActivityTest {

    /** Signs in as a roster manager of an org with Store 12 and its Morning slot, and colleagues Eve and Tom. */
    private fun signInAsRosterManager(): FirebaseDatabase {
        // The user is an admin with a roster ACL value; openStore12 asserts that the main screen
        // stores this exact value.
        val db = ShiftData.signIn(mapOf("isAllShift" to true, "isNewShift" to true),
            user = mapOf("isAdmin" to true, "ACL" to mapOf("dashboard" to mapOf("roster" to 65535L))))
        val org = ShiftData.org(db)
        // The org colour is set so the forms' bars are drawn on it, as namesItsScreen checks.
        org.child("details/color").setValue("0B6E4F")
        org.child("config/locations/loc1").setValue(mapOf("name" to "Store 12", "active" to true))
        // Store 12 is seeded both as a configured location and as a shift location holding slot1,
        // the slot `slot` below points at.
        org.child("shifts/locations/loc1").setValue(mapOf("name" to "Store 12", "slots" to mapOf("slot1" to mapOf("name" to "Morning"))))
        org.child("users/u2").setValue(mapOf("firstName" to "Eve", "lastName" to "Worker"))
        org.child("users/u3").setValue(mapOf("firstName" to "Tom", "lastName" to "Clerk"))
        return db
    }

    /**
     * Merged into each seeded shift so it belongs to slot1, the Morning slot of Store 12.
     */
    private val slot = mapOf("shiftSlot" to mapOf("id" to "slot1", "slot" to mapOf("name" to "Morning")))

    /** The main screen's roster tab, then the day's staff at Store 12 from its row. */
    private fun openStore12(): AllShiftDetailActivity {
        val main = MainScreen.open()
        // The main screen stores the user's roster rights when the org has a schedule.
        assertEquals(65535L, DataUtils.getRoster(RuntimeEnvironment.getApplication()))
        ShiftData.showTab(main, "All shifts")
        // Finds the list row that shows "Store 12" and taps its row layout, which starts the day's
        // detail screen.
        ShiftData.row(main.findViewById(com.renrirel.knownuggets.service.AppResources.id.all_shift_list_view), "Store 12")
            .findViewById<View>(AppResources.id.all_shift_row_layout).tap()
        // The intent the main screen started is built into the activity here, as Robolectric does
        // not launch it itself.
        return MainScreen.start(shadowOf(main).nextStartedActivity)
    }

    /** Taps [user]'s row of the day; returns the action sheet it offers. */
    private fun actions(detail: AllShiftDetailActivity, user: String): android.app.Dialog {
        val screen = detail.window.decorView
        // Needs a row showing [user] on the screen; the tap goes to its container view.
        ShiftData.row(screen, user).findViewById<View>(AppResources.id.container).tap()
        ShiftData.settle()
        return ShadowDialog.getLatestDialog()
    }

    /** The form's bar, on the org's dark colour, names the screen once, readable, beside its back arrow, which leaves. */
    private fun namesItsScreen(form: android.app.Activity, title: String) {
        // The toolbar must show exactly one text, the title, so a repeated or missing title fails.
        assertEquals(listOf(title), ShiftData.texts(form.findViewById(AppResources.id.toolbar)))
        MainScreen.barAndBack(form, title, AppResources.id.shift_title)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // the bar's back arrow read as drawn
    fun aManagerRemovesAShiftAndOpensAnotherToEdit() {
        val db = signInAsRosterManager()
        val org = ShiftData.org(db)
        val today = ShiftData.day()
        // Both shifts start at 09:00 today; sh2 lasts 8 hours for u2 and sh3 4 hours for u3.
        val start = ShiftData.midnight() + 9 * HOUR
        ShiftData.shift(db, "sh2", "u2", start, 8, "Store 12", slot)
        ShiftData.shift(db, "sh3", "u3", start, 4, "Store 12", slot)

        val detail = openStore12()
        val screen = detail.window.decorView
        val texts = ShiftData.texts(screen)
        assertTrue(texts.toString(), texts.containsAll(listOf("Store 12", "Eve Worker")))
        // Each colleague is listed once, though the screen sets its day again when it resumes.
        assertEquals(texts.toString(), 1, texts.count { it == "Eve Worker" })

        // The sheet's rows carry their words; the user taps them.
        val editShift = actions(detail, "Tom Clerk").findViewById<TextView>(AppResources.id.tvEditShift)
        assertEquals("Edit shift", editShift.text.toString())
        (editShift.parent as View).tap()
        // The sheet's Edit row starts the shift form with sh3's id and its day as extras.
        val edit = shadowOf(detail).nextStartedActivity
        assertEquals(CreateShiftActivity::class.java.name, edit.component!!.className)
        assertEquals("sh3", edit.getStringExtra("shiftId"))
        assertEquals(today, edit.getStringExtra("shiftDay"))
        // The edit form is built and its bar checked; the day screen stays open for the removal
        // that follows.
        namesItsScreen(MainScreen.start<CreateShiftActivity>(edit), "Edit shift")

        (actions(detail, "Eve Worker").findViewById<View>(AppResources.id.tvDelete).parent as View).tap()
        Session.idle()
        val confirm = ShadowDialog.getLatestDialog()
        // The confirmation names the colleague and the slot before the removal is sent.
        assertTrue(confirm.findViewById<TextView>(AppResources.id.tvMessage).text.startsWith("Eve Worker will be removed from Morning("))
        confirm.findViewById<View>(AppResources.id.tvCancel).tap()   // labelled "Remove"
        Session.idle()
        // The removal goes out as a single addShift request carrying one shiftData entry marked
        // isDeleting.
        val request = (ShiftData.value(db.reference.child("RPC/addShift/request")) as Map<*, *>).values.single() as Map<*, *>
        val entry = (request["shiftData"] as List<*>).single() as Map<*, *>
        assertEquals("sh2", entry["shiftId"])
        assertEquals(today, entry["shiftDay"])
        assertEquals(true, entry["isDeleting"])
        // The roster backend removes the shift and the screen closes.
        assertEquals(null, ShiftData.value(org.child("shifts/days/$today/sh2")))
        assertTrue(detail.isFinishing)
    }

    /** Another manager removes Tom's evening shift while the day is open: Tom leaves the list and the on-shift count. */
    @Test
    fun aShiftRemovedWhileTheDayIsOpenLeavesTheOnShiftCount() {
        val db = signInAsRosterManager()
        val start = ShiftData.midnight() + 9 * HOUR
        ShiftData.shift(db, "sh2", "u2", start, 4, "Store 12", slot)
        // sh3 starts five hours after sh2, in an Evening slot2 that the location does not
        // configure.
        ShiftData.shift(db, "sh3", "u3", start + 5 * HOUR, 4, "Store 12", mapOf("shiftSlot" to mapOf("id" to "slot2", "slot" to mapOf("name" to "Evening"))))

        val detail = openStore12()
        val onShift = detail.findViewById<TextView>(AppResources.id.tvOnShiftCount)
        assertTrue(ShiftData.texts(detail.window.decorView).containsAll(listOf("Eve Worker", "Tom Clerk")))
        assertEquals("2", onShift.text.toString())

        // The shift is removed straight from the day's data, as another manager's change would
        // arrive, while the screen is open.
        ShiftData.org(db).child("shifts/days/${ShiftData.day()}/sh3").removeValue()
        Session.idle()
        assertFalse(ShiftData.texts(detail.window.decorView).contains("Tom Clerk"))
        assertEquals("1", onShift.text.toString())
    }

    /** The main screen's "+" New shift: the form shows the location the manager picks for the colleague. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // the bar's back arrow read as drawn
    fun aNewShiftShowsTheLocationPicked() {
        val db = signInAsRosterManager()
        // u3 is marked active before the search for "tom" picks him.
        ShiftData.org(db).child("users/u3/isActive").setValue(true)
        val main = MainScreen.open()
        main.findViewById<View>(Service.id.fabPlus).tap()
        Session.idle()
        main.findViewById<View>(Service.id.fabNewShift).tap()
        val opened = shadowOf(main).nextStartedActivity
        // namesItsScreen taps the back arrow and the form leaves, so the same intent is built
        // again into a fresh form for the rest of the test.
        namesItsScreen(MainScreen.start<CreateShift>(opened), "Assign shift")
        val form = MainScreen.start<CreateShift>(opened)

        form.findViewById<View>(AppResources.id.staffLayout).tap()
        val search = shadowOf(form).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(UserSearchActivity::class.java, search.intent).setup().get()
        MainScreen.typeUserSearch(picker, "tom")
        Session.idle()
        val found = picker.findViewById<RecyclerView>(AppResources.id.userSearchRv)
        found.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(AppResources.id.userListRow).tap()
        Session.idle()
        // The picker's result code and intent are handed back to the form as its activity result.
        shadowOf(form).receiveResult(search.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        Session.idle()
        val location = form.findViewById<TextView>(AppResources.id.tvLocation)
        // After a colleague is picked, the location still shows the select-location prompt until
        // one is chosen.
        assertEquals(form.getString(AppResources.string.select_location), location.text.toString())

        form.findViewById<View>(AppResources.id.locationLayout).tap()
        Session.idle()
        val dialog = form.supportFragmentManager.findFragmentByTag("LocationListDialog")!!
        tapFirstRow(dialog.requireView().findViewById(AppResources.id.rvItems))
        assertEquals("Store 12", location.text.toString())
    }

    /** The "+" New shift's leave for Eve, then for Tom: the balance shown is the one of the colleague picked. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun aLeaveShowsTheBalanceOfTheColleaguePicked() {
        val db = signInAsRosterManager()
        val org = ShiftData.org(db)
        org.child("users/u2/isActive").setValue(true)
        org.child("users/u3/isActive").setValue(true)
        fun annual(remaining: Long) = mapOf("annual" to mapOf("name" to "Annual", "remaining" to remaining))
        // Balances are stored under the current calendar year: 5 annual days for u2 and 2 for u3.
        org.child("leaveRecords/balance/${java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)}")
            .setValue(mapOf("u2" to annual(5), "u3" to annual(2)))
        val main = MainScreen.open()
        main.findViewById<View>(Service.id.fabPlus).tap()
        Session.idle()
        main.findViewById<View>(Service.id.fabNewShift).tap()
        val form = MainScreen.start<CreateShift>(shadowOf(main).nextStartedActivity)
        // Switches the form to leave, which shows the leave type and the remaining balance.
        form.findViewById<View>(AppResources.id.switch_leave_tv).tap()

        // Picks [colleague] in the user search, chooses the first leave type from the list dialog,
        // which here also has the tag LocationListDialog, and returns the remaining text shown.
        fun balanceOf(colleague: String): String {
            form.findViewById<View>(AppResources.id.staffLayout).tap()
            val search = shadowOf(form).nextStartedActivityForResult
            val picker = Robolectric.buildActivity(UserSearchActivity::class.java, search.intent).setup().get()
            MainScreen.typeUserSearch(picker, colleague)
            Session.idle()
            picker.findViewById<RecyclerView>(AppResources.id.userSearchRv).findViewHolderForAdapterPosition(0)!!
                .itemView.findViewById<View>(AppResources.id.userListRow).tap()
            Session.idle()
            shadowOf(form).receiveResult(search.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
            Session.idle()
            form.findViewById<View>(AppResources.id.clLeaveType).tap()
            Session.idle()
            tapFirstRow(form.supportFragmentManager.findFragmentByTag("LocationListDialog")!!.requireView().findViewById(AppResources.id.rvItems))
            return form.findViewById<TextView>(AppResources.id.tvLeaveRemaining).text.toString()
        }
        assertEquals("Remaining leave: 5", balanceOf("eve"))
        // Called a second time on the same form, so the balance must change to the newly picked
        // colleague's, not stay at the first one's.
        assertEquals("Remaining leave: 2", balanceOf("tom"))
    }

    private fun tapFirstRow(list: RecyclerView) {
        // Needs a laid-out first row; the touch lands 10 px in from its left edge, halfway down,
        // in the list's coordinates.
        val row = list.getChildAt(0)
        val t = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.left + 10f, row.top + row.height / 2f, 0))
        // The up follows the down by 50 ms at the same point, so the list takes it as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, row.left + 10f, row.top + row.height / 2f, 0))
        Session.idle()
    }

    /** A correction from an ended shift's actions is sent only when its clock pairs neither overlap nor invert. */
    @Test
    fun aCorrectionIsSentOnlyWhenItsClockPairsNeitherOverlapNorInvert() {
        val db = signInAsRosterManager()
        // Eve's shift today, ended a minute ago.
        val start = ShiftData.midnight()
        // The end is a minute before now, but never less than a minute after midnight: at
        // 00:00:30, now minus a minute falls before midnight, so the end is midnight plus 60 s.
        val end = maxOf(start + 60_000L, System.currentTimeMillis() - 60_000L)
        // Quarters of the shift place the clock times; if the shift runs 4000 ms, part is 1000 ms.
        val part = (end - start) / 4
        // The duration argument is 0 and the end comes from endTime, so the shift is already over.
        ShiftData.shift(db, "sh2", "u2", start, 0, "Store 12", slot + mapOf("endTime" to end))
        val events = ShiftData.org(db).child("attendanceEvents/u2")
        // A clock-in and clock-out on the shift, as the Time tab stores them.
        fun pair(id: String, ci: Long, co: Long) = mapOf(
            "c$id" to mapOf("event" to "checkIn", "createdAt" to ci, "shiftId" to "sh2"),
            "o$id" to mapOf("event" to "checkOut", "createdAt" to co, "shiftId" to "sh2", "clockInReferenceKey" to "c$id"))

        val detail = openStore12()
        actions(detail, "Eve Worker").findViewById<View>(AppResources.id.llEditShiftAttendance).tap()
        Session.idle()
        val editor = shadowOf(detail).nextStartedActivity
        // Replaces all of u2's events with [pairs] and opens a fresh editor from the same intent;
        // reduce needs at least one pair.
        fun open(vararg pairs: Map<String, Any>): EditShiftAttendanceActivity {
            events.setValue(pairs.reduce { all, pair -> all + pair })
            Session.idle()
            return MainScreen.start(editor)
        }
        // Counts the editAttendance requests sent, and 0 when none has been written.
        fun sent() = (ShiftData.value(db.reference.child("RPC/editAttendance/request")) as Map<*, *>?)?.size ?: 0

        // The first pair ends exactly where the second begins (2000 ms when part is 1000 ms), and
        // this touching boundary counts as an overlap.
        val overlapping = open(pair("1", start, start + 2 * part), pair("2", start + 2 * part, end))
        overlapping.findViewById<View>(AppResources.id.btnSave).tap()
        Session.idle()
        assertEquals("Overlap detected", ShadowToast.getTextOfLatestToast())
        assertEquals(0, sent())

        // The toast is cleared so the null check below shows that the inverted pair raised none.
        ShadowToast.reset()
        // Check-out at one part comes before check-in at two parts: the correction is refused
        // without a toast and nothing is sent.
        val inverted = open(pair("3", start + 2 * part, start + part))
        inverted.findViewById<View>(AppResources.id.btnSave).tap()
        Session.idle()
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        assertEquals(0, sent())

        // The pairs 0 to part and 2·part to end leave a gap, so this one is sent.
        val clean = open(pair("4", start, start + part), pair("5", start + 2 * part, end))
        clean.findViewById<View>(AppResources.id.btnSave).tap()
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
        // The shift's clock-in and clock-out are the first check-in and the last check-out of the
        // saved pairs.
        assertEquals(end, shift["clockout"])
    }
}
