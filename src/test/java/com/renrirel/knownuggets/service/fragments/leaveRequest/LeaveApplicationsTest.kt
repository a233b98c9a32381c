/*
 * Drives the manager side of leave requests, through the More tab's manager tools and through the
 * detail screen's database helper. Each test first calls seed, which signs in a supervisor and
 * writes one leave application twice. One copy goes under the manager's lookups, which the
 * applications list is built from. The other goes under the requester's responses, which the
 * detail screen and the decision helpers read and write. The tests then open the list or call the
 * helper, let pending work run with Session.idle, and check what was written back under both
 * paths.
 */
package com.renrirel.knownuggets.service.fragments.leaveRequest

import com.renrirel.knownuggets.service.tap
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.AppResources
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.fragments.overTime.MoreTab
import com.renrirel.knownuggets.service.fragments.overTime.RequestForm
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.activities.leaveRequest.LeaveRequestWebViewActivity
import com.renrirel.knownuggetssdk.views.chat.ChatTestData
import com.renrirel.knownuggetssdk.views.leaveRequest.leaveRequestDetail.LeaveRequestDetailDBHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The manager's leave applications (More → Manager tools) and the request status rules. */
@RunWith(RobolectricTestRunner::class)
class LeaveApplicationsTest {

    /**
     * A getter rather than a stored value, so each use fetches the application of the test that is
     * currently running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Eve's leave of one day, three days on, in [status]. */
    private fun seed(status: String) = MoreTab.signIn(supervisor = true).reference.child("clientOrganizations/${Session.ORG}").also { org ->
        val uid = Helper.getUserUid(app)
        // The leave starts three days from now: 3 × 86,400,000 ms = 259,200,000 ms ahead. An
        // approved leave therefore has not begun and still offers Reject, as the first test
        // expects.
        val from = System.currentTimeMillis() + 3 * 86_400_000L
        // The leave ends exactly one day (86,400,000 ms) after it starts.
        val to = from + 86_400_000L
        // A leave form with a single question, so the detail screen has a form definition to
        // render.
        org.child("config/leaveRequestForm").setValue(mapOf("name" to "Leave", "questions" to mapOf("q1" to mapOf("title" to "Reason"))))
        // The list entry is keyed by the signed-in user's uid, then the requester key e1, with
        // request lv1 beneath it. Its status is the copy the list filters on and the last
        // assertions of two tests read.
        org.child("leaveRequests/lookups/$uid/e1").setValue(mapOf("name" to "Eve Worker",
            "requests" to mapOf("lv1" to mapOf("status" to status, "updatedAt" to 1000L, "startDate" to from,
                "endDate" to to, "halfDayLeaveType" to "full"))))
        // The requester's own copy, submitted to the signed-in user so that user is the reviewer.
        // The date range is stored both as fields and among the answers under -date-range.
        org.child("leaveRequests/responses/e1/lv1").setValue(mapOf("status" to status, "isSubmitted" to true,
            "startDate" to from, "endDate" to to, "submittedTo" to mapOf("uid" to uid, "name" to "Ana"),
            "responses" to mapOf("-date-range" to mapOf("from" to from, "to" to to), "q1" to "Family")))
    }

    /**
     * Opens the application from the manager list and rejects it with a reason. Checks that the
     * status, comment and responder land in the requester's record and that the lookup entry's
     * status follows.
     */
    @Test
    fun aManagerRejectsAnApprovedLeaveApplication() {
        val org = seed("approved")
        val uid = Helper.getUserUid(app)
        val main = MoreTab.open()
        // Finds the leave applications entry by its label in the manager tools list and returns
        // the screen it opens.
        val screen = MoreTab.tap(main, AppResources.id.recyclerView_manager_tools, app.getString(AppResources.string.leaveApplicationC))
        assertTrue(screen is LeaveApplicationsFragment)
        val row = MoreTab.rows(screen.requireView().findViewById(com.renrirel.knownuggetssdk.AppResources.id.leave_applications_recyclerview)).single()
        assertEquals("Eve Worker", row.findViewById<TextView>(com.renrirel.knownuggetssdk.AppResources.id.tvRequestName).text.toString())
        row.findViewById<android.view.View>(com.renrirel.knownuggetssdk.AppResources.id.rlFormListItem).tap()

        // The row tap only records an intent on the main activity, so the detail activity is built
        // from that intent here.
        val detail = Robolectric.buildActivity(LeaveRequestWebViewActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        Session.idle()
        // The requester's Edit (shown only when reviewing an own request) is not on the manager's screen.
        assertFalse(detail.findViewById<android.view.View>(com.renrirel.knownuggetssdk.AppResources.id.tvEdit).isShown)
        // An approved leave that has not begun offers the manager Reject, not Approve.
        assertEquals(listOf("Reject"), RequestForm.buttons(detail))
        // Reject asks for a reason. The text given to confirm is what must come back as the stored
        // comment.
        RequestForm.tap(detail, com.renrirel.knownuggetssdk.AppResources.id.tvReject)
        RequestForm.confirm("Short staffed")
        assertEquals("rejected", RequestForm.value(org.child("leaveRequests/responses/e1/lv1/status")))
        assertEquals("Short staffed", RequestForm.value(org.child("leaveRequests/responses/e1/lv1/comment")))
        assertEquals(uid, RequestForm.value(org.child("leaveRequests/responses/e1/lv1/respondedBy/uid")))
        assertEquals("rejected", RequestForm.value(org.child("leaveRequests/lookups/$uid/e1/requests/lv1/status")))
    }

    /** A search lists the matching applications; one of them cancelled leaves the searched list too. */
    @Test
    fun anApplicationCancelledWhileSearchedLeavesTheSearchedList() {
        // The application starts pending, so cancelling it later is a real status change the list
        // must react to.
        val org = seed("pending")
        val uid = Helper.getUserUid(app)
        // A second pending application, so the search for eve has a row to leave out.
        org.child("leaveRequests/lookups/$uid/e2").setValue(mapOf("name" to "Bob Driver",
            "requests" to mapOf("lv2" to mapOf("status" to "pending", "updatedAt" to 2000L))))
        val screen = MoreTab.tap(MoreTab.open(), AppResources.id.recyclerView_manager_tools, app.getString(AppResources.string.leaveApplicationC)).requireView()
        val list = screen.findViewById<RecyclerView>(com.renrirel.knownuggetssdk.AppResources.id.leave_applications_recyclerview)
        fun names() = MoreTab.rows(list).map { it.findViewById<TextView>(com.renrirel.knownuggetssdk.AppResources.id.tvRequestName).text.toString() }
        screen.findViewById<EditText>(com.renrirel.knownuggetssdk.AppResources.id.etSearch).setText("eve")
        // The search may apply only after the text change settles, so the check is polled until
        // just one name is listed.
        assertTrue(ChatTestData.waitFor({ names() == listOf("Eve Worker") }))

        // The cancel is written only to the lookup entry, the copy the list is built from.
        org.child("leaveRequests/lookups/$uid/e1/requests/lv1/status").setValue("cancelled")
        assertTrue(ChatTestData.waitFor({ names().isEmpty() }))
    }

    /** Only a pending request can be approved; a rejected one cannot be rejected again; both say so. */
    @Test
    fun decisionsOnlyMoveRequestsOutOfTheirAllowedStates() {
        // The application starts rejected, so rejecting it again is a move out of a state that
        // does not allow it.
        val org = seed("rejected")
        val uid = Helper.getUserUid(app)
        val helper = LeaveRequestDetailDBHelper()
        // Called on the helper directly, with no screen open, so only the helper's state rules
        // decide what gets written.
        helper.rejectLeaveRequest(app, "e1", "lv1", "again")
        Session.idle()
        assertEquals("rejected", RequestForm.value(org.child("leaveRequests/responses/e1/lv1/status")))
        assertEquals("Error occurred", ShadowToast.getTextOfLatestToast())

        // Only the response copy moves to approved. The lookup copy stays rejected, which the
        // final assertion relies on.
        org.child("leaveRequests/responses/e1/lv1/status").setValue("approved")
        // No overtime request lv1 exists, so this approval must write nothing; the check on
        // overtimeRequests expects that path to stay empty.
        helper.approveOverTimeRequest(app, "e1", "lv1", "no such overtime")
        // Approving a request that is already approved is refused, so the comment twice is never
        // stored.
        helper.approveLeaveRequest(app, "e1", "lv1", "twice")
        Session.idle()
        assertEquals("approved", RequestForm.value(org.child("leaveRequests/responses/e1/lv1/status")))
        assertEquals(null, RequestForm.value(org.child("leaveRequests/responses/e1/lv1/comment")))
        assertEquals(null, RequestForm.value(org.child("overtimeRequests")))
        // The lookup keeps what the manager saw: no decision was written there.
        assertEquals("rejected", RequestForm.value(org.child("leaveRequests/lookups/$uid/e1/requests/lv1/status")))
    }

    /** Back from the list releases its database listener: a later application no longer reaches the closed list. */
    @Test
    fun aClosedListNoLongerReceivesApplications() {
        // One pending application, so the list opens with exactly one row.
        val org = seed("pending")
        val uid = Helper.getUserUid(app)
        val main = MoreTab.open()
        val screen = MoreTab.tap(main, AppResources.id.recyclerView_manager_tools, app.getString(AppResources.string.leaveApplicationC))
        val list = screen.requireView().findViewById<RecyclerView>(com.renrirel.knownuggetssdk.AppResources.id.leave_applications_recyclerview)
        assertEquals(1, MoreTab.rows(list).size)
        // Going back pops the applications screen, and after idle its list view is detached.
        main.onBackPressed()
        Session.idle()
        assertFalse(list.isAttachedToWindow)

        // A new application written after the list closed. If the list still listened, its adapter
        // would grow to two rows.
        org.child("leaveRequests/lookups/$uid/e2").setValue(mapOf("name" to "Bob Driver",
            "requests" to mapOf("lv2" to mapOf("status" to "pending", "updatedAt" to 2000L))))
        Session.idle()
        assertEquals(1, list.adapter!!.itemCount)
    }
}
