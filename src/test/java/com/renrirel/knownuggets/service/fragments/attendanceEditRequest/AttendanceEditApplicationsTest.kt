/*
 * Robolectric tests of the manager's attendance-edit list. Each test signs in as a supervisor and
 * seeds requests under attendanceEditRequests: lookups, keyed by the manager's uid and then the
 * employee, and, in the approval test, responses, keyed by employee and request. Only then does it
 * open the list through openList. After each later database write, the tests call Session.idle
 * before asserting, so the open list's listener can react. The cases are: approving without
 * touching the shift, which must update both copies of the status; requests cancelled before or
 * while listed; the empty state; and no updates once the list is closed.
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
import org.robolectric.shadows.ShadowDialog

/** The manager's attendance-edit applications (More → Manager tools). */
@RunWith(RobolectricTestRunner::class)
class AttendanceEditApplicationsTest {

    /**
     * A getter, so each use reads the current test's application. It supplies both string lookups
     * and the signed-in uid.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Builds the request shape the tests share. Only status and updatedAt vary, so rows can be
     * told apart and some can be seeded as "cancelled". The shiftDate is the same for every
     * request.
     */
    private fun request(status: String, updatedAt: Long) =
        mapOf("status" to status, "updatedAt" to updatedAt, "shiftDate" to 1714600000000L)

    /**
     * Must run after the seed writes, because the list reads the database when it opens.
     */
    private fun openList(): RecyclerView {
        val main = MoreTab.open()
        // Finds the manager-tools row by its visible label and taps it. It returns the screen that
        // opens, which the next line checks is the applications fragment.
        val screen = MoreTab.tap(main, AppResources.id.recyclerView_manager_tools, app.getString(AppResources.string.attendanceEditApplicationC))
        assertTrue(screen is AttendanceEditApplicationsFragment)
        // The recycler id comes from the SDK's AppResources, not the app's own resources imported
        // above.
        return screen.requireView().findViewById(com.renrirel.knownuggetssdk.AppResources.id.attendance_edit_applications_recyclerview)
    }

    @Test
    fun aManagerApprovesAnAttendanceEditWithoutChangingTheShift() {
        // Every path written below is relative to this organization node.
        val org = MoreTab.signIn(supervisor = true).reference.child("clientOrganizations/${Session.ORG}")
        val uid = Helper.getUserUid(app)
        org.child("config/attRequestForm").setValue(mapOf("name" to "Attendance edit"))
        org.child("attendanceEditRequests/lookups/$uid/e1").setValue(mapOf("name" to "Eve Worker",
            "requests" to mapOf("ae1" to request("pending", 1000L))))
        org.child("attendanceEditRequests/responses/e1/ae1").setValue(request("pending", 1000L) +
            mapOf("isSubmitted" to true, "responses" to mapOf("q1" to "Forgot to clock in")))

        val list = openList()
        // single() fails if the list shows none, or more than one, of the seeded request.
        val row = MoreTab.rows(list).single()
        assertEquals("Eve Worker", row.findViewById<TextView>(com.renrirel.knownuggetssdk.AppResources.id.tvRequestName).text.toString())
        row.findViewById<View>(com.renrirel.knownuggetssdk.AppResources.id.rlAttendanceEditListItem).tap()
        val main = list.context as android.app.Activity
        // The tap only records the start intent. The detail activity is built from that intent
        // here, and Session.idle lets it load.
        val detail = Robolectric.buildActivity(LeaveRequestWebViewActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        Session.idle()

        // A supervisor viewing someone else's pending request is offered Approve and Reject.
        assertEquals(listOf("Approve", "Reject"), RequestForm.buttons(detail))
        RequestForm.tap(detail, com.renrirel.knownuggetssdk.AppResources.id.tvApprove)
        // Update both / update the attendance only: the attendance only.
        ShadowDialog.getLatestDialog().findViewById<View>(com.renrirel.knownuggetssdk.AppResources.id.third_btn).tap()
        Session.idle()
        // Confirms the approval with the note "Corrected".
        RequestForm.confirm("Corrected")
        assertEquals("approved", RequestForm.value(org.child("attendanceEditRequests/responses/e1/ae1/status")))
        // The third dialog button was chosen, so shouldUpdateShift is stored as false rather than
        // true.
        assertEquals(false, RequestForm.value(org.child("attendanceEditRequests/responses/e1/ae1/shouldUpdateShift")))
        assertEquals("approved", RequestForm.value(org.child("attendanceEditRequests/lookups/$uid/e1/requests/ae1/status")))
        assertEquals(false, RequestForm.value(org.child("attendanceEditRequests/lookups/$uid/e1/requests/ae1/shouldUpdateShift")))
    }

    /** Cancelled applications are not listed, and one cancelled while listed leaves the list. */
    @Test
    fun cancelledApplicationsLeaveTheList() {
        val org = MoreTab.signIn(supervisor = true).reference.child("clientOrganizations/${Session.ORG}")
        val uid = Helper.getUserUid(app)
        org.child("attendanceEditRequests/lookups/$uid/e1").setValue(mapOf("name" to "Eve Worker",
            "requests" to mapOf("ae1" to request("pending", 1000L), "ae2" to request("pending", 2000L), "ae3" to request("cancelled", 3000L))))
        val list = openList()
        // ae3 is already "cancelled" when seeded, so only ae1 and ae2 are listed: 2 rows.
        assertEquals(2, MoreTab.rows(list).size)

        // Cancelling a listed request live removes its row, leaving 1.
        org.child("attendanceEditRequests/lookups/$uid/e1/requests/ae2/status").setValue("cancelled")
        Session.idle()
        assertEquals(1, MoreTab.rows(list).size)
    }

    @Test
    fun theLastApplicationCancelledShowsTheEmptyListAgain() {
        val org = MoreTab.signIn(supervisor = true).reference.child("clientOrganizations/${Session.ORG}")
        val uid = Helper.getUserUid(app)
        org.child("attendanceEditRequests/lookups/$uid/e1").setValue(mapOf("name" to "Eve Worker",
            "requests" to mapOf("ae1" to request("pending", 1000L))))
        val list = openList()
        assertEquals(1, MoreTab.rows(list).size)

        org.child("attendanceEditRequests/lookups/$uid/e1/requests/ae1/status").setValue("cancelled")
        Session.idle()
        // The empty label and the search card are siblings of the list, so they are found through
        // its parent.
        val screen = list.parent as View
        // With no rows left, the empty label shows and the search card is hidden.
        assertEquals(View.VISIBLE, screen.findViewById<View>(com.renrirel.knownuggetssdk.AppResources.id.tvEmptyList).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(com.renrirel.knownuggetssdk.AppResources.id.cvSearch).visibility)
    }

    /** Back from the list releases its database listener: a later application no longer reaches the closed list. */
    @Test
    fun aClosedListNoLongerReceivesApplications() {
        val org = MoreTab.signIn(supervisor = true).reference.child("clientOrganizations/${Session.ORG}")
        val uid = Helper.getUserUid(app)
        org.child("attendanceEditRequests/lookups/$uid/e1").setValue(mapOf("name" to "Eve Worker",
            "requests" to mapOf("ae1" to request("pending", 1000L))))
        val list = openList()
        assertEquals(1, MoreTab.rows(list).size)
        (list.context as android.app.Activity).onBackPressed()
        Session.idle()
        // The list is detached after going back, so its adapter is read directly below rather than
        // through rows.
        assertFalse(list.isAttachedToWindow)

        // A second employee under the same manager. A listener still attached would add this as a
        // second item.
        org.child("attendanceEditRequests/lookups/$uid/e2").setValue(mapOf("name" to "Ann Other",
            "requests" to mapOf("ae2" to request("pending", 2000L))))
        Session.idle()
        // The count stays at 1 because the closed list no longer receives updates.
        assertEquals(1, list.adapter!!.itemCount)
    }
}
