/*
 * Tests of the signed-in employee's own correction requests, read from
 * attendanceEditRequests/responses under their uid. The first test seeds three requests, opens the
 * list from More, and checks both what is listed and the order. It then opens a row and checks the
 * intent it starts and the buttons the detail screen offers. The second test checks that a closed
 * list stops receiving newly written requests.
 */
package com.renrirel.knownuggets.service.fragments.attendanceEditRequest

import com.renrirel.knownuggets.service.tap
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.AppResources
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.fragments.overTime.MoreTab
import com.renrirel.knownuggets.service.fragments.overTime.RequestForm
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.activities.leaveRequest.LeaveRequestWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.renrirel.knownuggetssdk.AppResources as Sdk

/**
 * My attendance correction requests (More → My requests). A correction is asked for from
 * a shift's help menu (ShiftDetailActivityTest).
 */
@RunWith(RobolectricTestRunner::class)
class AttendanceEditRequestMainFragmentTest {

    /**
     * A getter, so each test reads its own application instance.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun myRequestsListNewestFirstAndOpenTheRequest() {
        // Signs in with editattendancerequests in the list passed, and the returned database is
        // used for the seed writes.
        val db = MoreTab.signIn(listOf("editattendancerequests"))
        val uid = Helper.getUserUid(app)
        // The seed is written before the screen opens, so the first load sees all three requests.
        // s9 has the newest updatedAt (3000) but isSubmitted false.
        db.reference.child("clientOrganizations/${Session.ORG}/attendanceEditRequests/responses/$uid").setValue(mapOf(
            "s7" to mapOf("isSubmitted" to true, "status" to "approved", "updatedAt" to 1000L, "shiftDate" to 1714600000000L),
            "s8" to mapOf("isSubmitted" to true, "status" to "pending", "updatedAt" to 2000L, "shiftDate" to 1714700000000L,
                "submittedTo" to mapOf("uid" to "m1", "name" to "Maya Boss")),
            "s9" to mapOf("isSubmitted" to false, "status" to "pending", "updatedAt" to 3000L)))
        Session.idle()

        val main = MoreTab.open()
        val screen = MoreTab.tap(main, AppResources.id.recyclerView_my_request, app.getString(AppResources.string.attendanceEditRequestC))
        assertTrue(screen is AttendanceEditRequestMainFragment)
        val rows = MoreTab.rows(screen.requireView().findViewById<RecyclerView>(Sdk.id.attendance_edit_request_recyclerview))
        // Only submitted requests are listed, newest first. s8 (updatedAt 2000, pending) comes
        // before s7 (1000, approved), and s9 does not appear at all.
        assertEquals(listOf("Pending", "Approved"), rows.map { it.findViewById<TextView>(Sdk.id.tvAttendanceEditStatus).text.toString() })
        rows[0].findViewById<View>(Sdk.id.rlAttendanceEditListItem).tap()
        // The tap on the first row, s8, starts the shared detail activity. The test reads the
        // intent that started it.
        val open = shadowOf(main).nextStartedActivity
        assertEquals(LeaveRequestWebViewActivity::class.java.name, open.component!!.className)
        assertTrue(open.getBooleanExtra("isAttendanceEditRequests", false))
        // leaveRequestId carries the request key, and managerId below carries submittedTo.uid from
        // s8.
        assertEquals("s8", open.getStringExtra("leaveRequestId"))
        assertEquals("m1", open.getStringExtra("managerId"))
        // My own pending request offers me Cancel, not Approve or Reject.
        val detail = Robolectric.buildActivity(LeaveRequestWebViewActivity::class.java, open).setup().get()
        Session.idle()
        // The detail screen is built from the captured intent. Viewing my own pending request
        // offers only Cancel.
        assertEquals(listOf("Cancel"), RequestForm.buttons(detail))
    }

    /** Back from my requests releases their database listener: a later request no longer reaches the closed list. */
    @Test
    fun aClosedListNoLongerReceivesRequests() {
        val db = MoreTab.signIn(listOf("editattendancerequests"))
        // A reference to my responses node, reused for the second write after the list closes.
        val mine = db.reference.child("clientOrganizations/${Session.ORG}/attendanceEditRequests/responses/${Helper.getUserUid(app)}")
        mine.child("s7").setValue(mapOf("isSubmitted" to true, "status" to "pending", "updatedAt" to 1000L, "shiftDate" to 1714600000000L))
        val main = MoreTab.open()
        val screen = MoreTab.tap(main, AppResources.id.recyclerView_my_request, app.getString(AppResources.string.attendanceEditRequestC))
        val list = screen.requireView().findViewById<RecyclerView>(Sdk.id.attendance_edit_request_recyclerview)
        // The only request is listed before going back.
        assertEquals(1, MoreTab.rows(list).size)
        main.onBackPressed()
        Session.idle()
        assertFalse(list.isAttachedToWindow)

        // A new submitted request under the same node. A listener still attached would raise the
        // count to 2.
        mine.child("s8").setValue(mapOf("isSubmitted" to true, "status" to "pending", "updatedAt" to 2000L, "shiftDate" to 1714700000000L))
        Session.idle()
        // The adapter is read directly because the list is detached. It still holds just s7.
        assertEquals(1, list.adapter!!.itemCount)
    }
}
