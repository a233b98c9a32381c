package com.renrirel.knownuggetssdk.activities.shiftDetail

import com.renrirel.knownuggets.service.tap
import android.location.LocationManager
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import org.robolectric.util.ReflectionHelpers
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import com.renrirel.knownuggets.service.PhoneCamera
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.fragments.overTime.RequestForm
import com.renrirel.knownuggets.service.fragments.shiftSchedule.ShiftData
import com.renrirel.knownuggets.service.fragments.shiftSchedule.ShiftData.HOUR
import com.renrirel.knownuggets.service.fragments.shiftSchedule.ShiftData.UID
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.activities.attendance.CustomCameraActivity
import com.renrirel.knownuggetssdk.activities.leaveRequest.LeaveRequestWebViewActivity
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggetssdk.views.chat.ChatTestData

/** A shift opened from my shifts: drop it with a reason; ask for an attendance edit from help; start it. The open-shift rules of the same screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp", shadows = [PhoneCamera::class])
class ShiftDetailActivityTest {


    @Test
    fun droppingMyShiftNeedsAReasonAndHandsTheShiftToTheRoster() {
        val db = ShiftData.signIn(mapOf("isDropShiftEnabled" to true))
        val start = System.currentTimeMillis() + HOUR
        ShiftData.shift(db, "s1", UID, start, location = "Store 12")
        val detail = ShiftData.openDetail(com.renrirel.knownuggets.service.AppResources.id.shiftListView, "Store 12")
        val drop = detail.findViewById<View>(AppResources.id.bDecline)
        assertEquals(View.VISIBLE, drop.visibility)
        drop.tap()
        Session.idle()

        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(AppResources.id.tvDrop).tap()
        assertEquals("Please enter reason", ShadowToast.getTextOfLatestToast())
        assertNull(ShiftData.value(db.reference.child("shiftRPC/drop/request")))

        dialog.findViewById<EditText>(AppResources.id.etReason).setText("Doctor's appointment")
        dialog.findViewById<View>(AppResources.id.tvDrop).tap()
        Session.idle()
        val request = (ShiftData.value(db.reference.child("shiftRPC/drop/request")) as Map<*, *>).values.single() as Map<*, *>
        assertEquals("s1", request["shiftId"])
        assertEquals(UID, request["userId"])
        assertEquals("Doctor's appointment", request["reason"])
        assertEquals("Store 12", (request["shiftDetails"] as Map<*, *>)["location"])
        assertTrue(detail.isFinishing)
        // The roster backend offers the dropped shift to others as an open shift.
        val open = ShiftData.value(ShiftData.org(db).child("shifts/days/${ShiftData.day(start)}/s1")) as Map<*, *>
        assertEquals("open-shift", open["userId"])
        assertEquals(1L, open["availableSlots"])
        assertEquals("Doctor's appointment", ((open["dropReasons"] as Map<*, *>).values.single() as Map<*, *>)["reason"])
    }

    /** An open shift from the Schedule tab offers Accept once, and none once it is over. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the bar's back arrow read as drawn
    fun anOpenShiftOffersAcceptOnceAndNotOnceItIsOver() {
        val db = ShiftData.signIn(mapOf("isOpenShift" to true))
        // A light org colour: the bar's name and back arrow are the dark ones.
        ShiftData.org(db).child("details/color").setValue("F2C14E")
        val now = System.currentTimeMillis()
        ShiftData.shift(db, "o1", "open-shift", now + HOUR, location = "Store 9", extra = mapOf("availableSlots" to 1L))
        ShiftData.shift(db, "o2", "open-shift", now - 2 * HOUR, hours = 1, location = "Store 8", extra = mapOf("availableSlots" to 1L))
        val main = openShifts()
        val over = openShift(main, "Store 8")
        assertEquals(View.GONE, over.findViewById<View>(AppResources.id.bAccept).visibility)
        // The screen's name and back arrow sit in its bar, readable on the org's (light) colour; the arrow leaves.
        com.renrirel.knownuggets.service.activities.MainScreen.barAndBack(over, "Details", AppResources.id.tvPageName)

        // Accepted, and opened again before the roster backend has answered: Accept stays, but dimmed and idle.
        openShift(main, "Store 9").findViewById<View>(AppResources.id.bAccept).tap()
        val again = openShift(main, "Store 9", settled = false).findViewById<View>(AppResources.id.bAccept)
        assertEquals(listOf(View.VISIBLE, false), listOf(again.visibility, again.isClickable))
    }

    /** An open shift the roster keeps for another role since the list showed it closes when opened. */
    @Test
    fun anOpenShiftNoLongerForMeClosesAsNoLongerAvailable() {
        val db = ShiftData.signIn(mapOf("isOpenShift" to true), user = mapOf("role" to "cashier"))
        val start = System.currentTimeMillis() + HOUR
        ShiftData.shift(db, "o1", "open-shift", start, location = "Store 9",
            extra = mapOf("availableSlots" to 1L, "forUsers" to mapOf("role" to listOf("cashier"))))
        val main = openShifts()
        ShiftData.org(db).child("shifts/days/${ShiftData.day(start)}/o1/forUsers/role").setValue(listOf("stocker"))
        val detail = openShift(main, "Store 9", settled = false)
        assertEquals(detail.getString(AppResources.string.this_shift_no_longer_available), ShadowToast.getTextOfLatestToast())
        assertTrue(detail.isFinishing)
    }

    /** The main screen, whose Schedule tab lists the open shifts offered to me. */
    private fun openShifts(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Session.idle()
        ShiftData.showTab(main, "Open shifts")
        return main
    }

    /**
     * The detail of the open shift at [location] from the Schedule tab's open shifts; unless [settled], tapped as
     * the list stands now (laid out by the window's next frame, with no pending work run).
     */
    private fun openShift(main: MainActivity, location: String, settled: Boolean = true): ShiftDetailActivity {
        val list = main.findViewById<View>(com.renrirel.knownuggets.service.R.id.openShiftListView)
        val row = if (settled) ShiftData.row(list, location) else {
            // The user is quicker than the roster backend: only the work already queued runs (the list's own
            // listeners), not the backend's answers it leads to.
            fun queue() = generateSequence(ReflectionHelpers.getField<Message>(Looper.getMainLooper().queue, "mMessages")) { ReflectionHelpers.getField<Message>(it, "next") }
            val due = queue().count { it.`when` <= SystemClock.uptimeMillis() }
            repeat(due) { shadowOf(Looper.getMainLooper()).runOneTask() }
            // The phone draws its next frame first: the window lays the list out as it stands.
            val frame = queue().first { it.isAsynchronous && it.callback?.javaClass?.name == "android.view.Choreographer\$FrameDisplayEventReceiver" }
            val draw = frame.callback
            frame.target.removeCallbacks(draw)
            draw.run()
            val rows = list.findViewById<androidx.recyclerview.widget.RecyclerView>(AppResources.id.mRVList)
            (0 until rows.childCount).map { rows.getChildAt(it) }.single { ChatTestData.texts(it).contains(location) }
        }
        row.findViewById<View>(AppResources.id.cvShiftDetails).tap()
        val detail = Robolectric.buildActivity(ShiftDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        ShiftData.settle()
        return detail
    }

    /** The correction asked for from help goes to my manager. */
    @Test
    fun helpOnAnEndedShiftSendsAnAttendanceEditRequestWithItsClockEvents() {
        val db = ShiftData.signIn(mapOf("attendanceRequests" to mapOf("allowEditAttendance" to true)),
            user = mapOf("managerID" to "m1"))
        ShiftData.org(db).child("users/m1").setValue(mapOf("firstName" to "Maya", "lastName" to "Boss", "organization" to Session.ORG))
        ShiftData.org(db).child("config/otRequestForm").setValue(mapOf("name" to "Requests"))
        ShiftData.org(db).child("config/attRequestForm").setValue(mapOf("name" to "Attendance edit",
            "questions" to mapOf("q1" to mapOf("title" to "Reason"))))
        val start = System.currentTimeMillis() - 3 * HOUR
        ShiftData.shift(db, "s1", UID, start, location = "Store 12")
        // My clock-in on the shift, as the Time tab stores it.
        ShiftData.org(db).child("attendanceEvents/$UID/e1").setValue(mapOf("event" to "checkIn", "createdAt" to start + 600_000L,
            "shiftId" to "s1", "shiftDay" to ShiftData.day(start)))
        val detail = ShiftData.openDetail(com.renrirel.knownuggets.service.AppResources.id.shiftListView, "Store 12")
        val help = detail.findViewById<View>(AppResources.id.ivHelp)
        assertEquals(View.VISIBLE, help.visibility)
        help.tap()
        Session.idle()

        val menu = ShadowPopupMenu.getLatestPopupMenu()
        assertNotNull(menu)
        assertEquals(1, menu.menu.size())
        assertEquals(detail.getString(AppResources.string.edit_attendance_request), menu.menu.getItem(0).title.toString())
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(0))
        Session.idle()

        // The time-events backend answers the request with the shift's clock events.
        val request = (ShiftData.value(db.reference.child("RPC/timeEvents/request")) as Map<*, *>).values.single()
        assertEquals(listOf("s1"), (request as Map<*, *>)["shiftIds"])
        val form = shadowOf(detail).nextStartedActivity
        assertEquals(LeaveRequestWebViewActivity::class.java.name, form.component!!.className)
        assertTrue(form.getBooleanExtra("isAttendanceEditRequests", false))
        assertEquals("Requests", (form.getSerializableExtra("user_form") as UserForm).name)
        assertEquals("s1", (form.getSerializableExtra("shiftData") as Map<*, *>)["key"])
        assertEquals("checkIn", ((form.getSerializableExtra("attendanceEvents") as List<*>).single() as Map<*, *>)["event"])

        val page = Robolectric.buildActivity(LeaveRequestWebViewActivity::class.java, form).setup().get()
        Session.idle()
        val webView = page.findViewById<WebView>(AppResources.id.wvForm)
        shadowOf(webView).webViewClient.onPageFinished(webView, webView.url)
        Session.idle()
        val bridge = shadowOf(webView).getJavascriptInterface("KnowJSInterface")
        bridge.javaClass.getMethod("postMessage", String::class.java).invoke(bridge,
            """{"id":"q1","type":"text","response":"Forgot to clock out","-shift-date":$start}""")
        RequestForm.press(page, "submitButton")
        val org = ShiftData.org(db)
        val sent = ShiftData.value(org.child("attendanceEditRequests/responses/$UID/s1")) as Map<*, *>
        assertEquals(listOf("pending", true, start), listOf(sent["status"], sent["isSubmitted"], sent["shiftDate"]))
        assertEquals("m1", (sent["submittedTo"] as Map<*, *>)["uid"])
        assertEquals("pending", ShiftData.value(org.child("attendanceEditRequests/lookups/m1/$UID/requests/s1/status")))
        assertEquals("Ana Silva", ShiftData.value(org.child("attendanceEditRequests/lookups/m1/$UID/name")))
    }

    @Test
    fun startingTodaysShiftTakesTheCheckInPicture() {
        val db = ShiftData.signIn(mapOf("selfieConfig" to "both", "disableGPS" to true))
        PhoneCamera.install()
        ShiftData.shift(db, "s1", UID, System.currentTimeMillis() + HOUR, location = "Store 12")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
            android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        val location = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        shadowOf(location).setLocationEnabled(true)
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        val detail = ShiftData.openDetail(com.renrirel.knownuggets.service.AppResources.id.shiftListView, "Store 12")
        detail.findViewById<View>(AppResources.id.bStartShift).tap()
        ShiftData.settle()
        val opened = shadowOf(detail).nextStartedActivityForResult
        assertEquals(CustomCameraActivity::class.java.name, opened.intent.component!!.className)
        assertTrue(opened.intent.getBooleanExtra("is_check_in", false))

        // The phone's front camera takes the picture; the shift's check-in carries it.
        val camera = Robolectric.buildActivity(CustomCameraActivity::class.java, opened.intent).setup().get()
        PhoneCamera.showPreview(camera.window.decorView)
        camera.findViewById<View>(AppResources.id.customCamerasnapButton).tap()
        camera.findViewById<View>(AppResources.id.customCameraOkButton).tap()
        assertTrue(camera.isFinishing)
        shadowOf(detail).receiveResult(opened.intent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        ShiftData.settle()
        val checkIn = (ShiftData.value(ShiftData.org(db).child("attendanceEvents/$UID")) as Map<*, *>).values.single() as Map<*, *>
        assertEquals("s1", checkIn["shiftId"])
        assertTrue((checkIn["image"] as Map<*, *>)["url"].toString().startsWith("data:image/jpeg;base64,/9j/"))
    }
}
