package com.renrirel.knownuggets.service.fragments.overTime

import com.renrirel.knownuggets.service.tap
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.AppResources
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.activities.leaveRequest.LeaveRequestWebViewActivity
import com.renrirel.knownuggetssdk.views.chat.ChatTestData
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
import com.renrirel.knownuggetssdk.AppResources as Sdk

/** My overtime requests (More → My requests) and the manager's overtime applications. */
@RunWith(RobolectricTestRunner::class)
class OverTimeRequestTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun myOvertimeRequestsListNewestFirstAndOpenTheRequest() {
        val db = MoreTab.signIn(listOf("overtimerequests"))
        val uid = Helper.getUserUid(app)
        db.reference.child("clientOrganizations/${Session.ORG}/overtimeRequests/responses/$uid").setValue(mapOf(
            "ot1" to mapOf("isSubmitted" to true, "status" to "approved", "updatedAt" to 1000L,
                "submittedTo" to mapOf("uid" to "m1", "name" to "Maya Boss")),
            "ot2" to mapOf("isSubmitted" to true, "status" to "pending", "updatedAt" to 2000L, "comment" to "Inventory",
                "otStartDate" to System.currentTimeMillis() + 86_400_000L,
                "submittedTo" to mapOf("uid" to "m1", "name" to "Maya Boss")),
            "draft" to mapOf("isSubmitted" to false, "status" to "pending", "updatedAt" to 3000L)))

        val main = MoreTab.open()
        val screen = MoreTab.tap(main, AppResources.id.recyclerView_my_request, app.getString(AppResources.string.overTimeRequestC))
        assertTrue(screen is OverTimeRequestMainFragment)
        val rows = MoreTab.rows(screen.requireView().findViewById<RecyclerView>(com.renrirel.knownuggetssdk.AppResources.id.overtime_request_recyclerview))
        assertEquals(listOf("Pending", "Approved"), rows.map {
            it.findViewById<TextView>(com.renrirel.knownuggetssdk.AppResources.id.tvOvertimeStatus).text.toString() })

        rows[0].findViewById<android.view.View>(com.renrirel.knownuggetssdk.AppResources.id.rlOvertimeListItem).tap()
        val form = shadowOf(main).nextStartedActivity
        assertEquals(LeaveRequestWebViewActivity::class.java.name, form.component!!.className)
        assertEquals("ot2", form.getStringExtra("leaveRequestId"))
        assertEquals("m1", form.getStringExtra("managerId"))
        assertTrue(form.getBooleanExtra("isOverTimeRequest", false))

        // My pending request, for tomorrow, offers me Cancel, not Approve or Reject; answering No keeps it, Yes cancels it.
        val detail = Robolectric.buildActivity(LeaveRequestWebViewActivity::class.java, form).setup().get()
        Session.idle()
        assertEquals(listOf("Cancel"), RequestForm.buttons(detail))
        val status = db.reference.child("clientOrganizations/${Session.ORG}/overtimeRequests/responses/$uid/ot2/status")
        for ((answer, expected) in listOf(Sdk.id.tvCancel to "pending", Sdk.id.tvOk to "cancelled")) {
            RequestForm.tap(detail, Sdk.id.tvCancel)
            ShadowDialog.getLatestDialog().findViewById<android.view.View>(answer).tap()
            Session.idle()
            assertEquals(expected, RequestForm.value(status))
        }
        assertTrue(detail.isFinishing)
    }

    @Test
    fun aManagerApprovesAnOvertimeApplication() {
        val db = MoreTab.signIn(supervisor = true)
        val uid = Helper.getUserUid(app)
        val org = db.reference.child("clientOrganizations/${Session.ORG}")
        org.child("config/otRequestForm").setValue(mapOf("name" to "Overtime", "questions" to mapOf("q1" to mapOf("title" to "Reason"))))
        org.child("overtimeRequests/lookups/$uid/e1").setValue(mapOf("name" to "Eve Worker",
            "requests" to mapOf("ot9" to mapOf("status" to "pending", "updatedAt" to 1000L, "otDate" to 1714600000000L,
                "otStartDate" to 1714600000000L, "otMins" to 90L))))
        org.child("overtimeRequests/responses/e1/ot9").setValue(mapOf("status" to "pending", "isSubmitted" to true,
            "otDate" to 1714600000000L, "otStartDate" to 1714600000000L, "otMins" to 90L))

        val main = MoreTab.open()
        val screen = MoreTab.tap(main, AppResources.id.recyclerView_manager_tools, app.getString(AppResources.string.overTimeApplicationC))
        assertTrue(screen is OverTimeApplicationsFragment)
        val row = MoreTab.rows(screen.requireView().findViewById(com.renrirel.knownuggetssdk.AppResources.id.overtime_applications_recyclerview)).single()
        assertEquals("Eve Worker", row.findViewById<TextView>(com.renrirel.knownuggetssdk.AppResources.id.tvRequestName).text.toString())
        assertTrue(row.findViewById<TextView>(com.renrirel.knownuggetssdk.AppResources.id.tvFromToDate).text.endsWith("| 90 mins"))
        row.findViewById<android.view.View>(com.renrirel.knownuggetssdk.AppResources.id.rlOvertimeListItem).tap()

        val detail = Robolectric.buildActivity(LeaveRequestWebViewActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        Session.idle()
        // A manager's pending application offers Approve and Reject.
        assertEquals(listOf("Approve", "Reject"), RequestForm.buttons(detail))
        RequestForm.tap(detail, Sdk.id.tvApprove)
        RequestForm.confirm("Fine by me")
        assertEquals("approved", RequestForm.value(org.child("overtimeRequests/responses/e1/ot9/status")))
        assertEquals("Fine by me", RequestForm.value(org.child("overtimeRequests/responses/e1/ot9/comment")))
        assertEquals("approved", RequestForm.value(org.child("overtimeRequests/lookups/$uid/e1/requests/ot9/status")))
        assertTrue(detail.isFinishing)
    }

    @Test
    fun anApplicationCancelledWhileSearchedLeavesTheList() {
        val org = MoreTab.signIn(supervisor = true).reference.child("clientOrganizations/${Session.ORG}")
        val uid = Helper.getUserUid(app)
        for ((user, name) in listOf("e1" to "Eve Worker", "e2" to "Ann Other"))
            org.child("overtimeRequests/lookups/$uid/$user").setValue(mapOf("name" to name,
                "requests" to mapOf("ot-$user" to mapOf("status" to "pending", "updatedAt" to 1000L))))

        val screen = MoreTab.tap(MoreTab.open(), AppResources.id.recyclerView_manager_tools, app.getString(AppResources.string.overTimeApplicationC))
        val list = screen.requireView().findViewById<RecyclerView>(Sdk.id.overtime_applications_recyclerview)
        fun names() = MoreTab.rows(list).map { it.findViewById<TextView>(Sdk.id.tvRequestName).text.toString() }
        assertEquals(setOf("Eve Worker", "Ann Other"), names().toSet())
        screen.requireView().findViewById<EditText>(Sdk.id.etSearch).setText("eve")
        assertTrue(ChatTestData.waitFor({ names() == listOf("Eve Worker") }))
        // Eve cancels the request the search shows: it leaves the list.
        org.child("overtimeRequests/lookups/$uid/e1/requests/ot-e1/status").setValue("cancelled")
        assertTrue(ChatTestData.waitFor({ names().isEmpty() }))
    }

    /** Back from my overtime requests releases their database listener: a later request no longer reaches the closed list. */
    @Test
    fun aClosedListOfMyRequestsNoLongerReceivesRequests() {
        val db = MoreTab.signIn(listOf("overtimerequests"))
        val mine = db.reference.child("clientOrganizations/${Session.ORG}/overtimeRequests/responses/${Helper.getUserUid(app)}")
        mine.child("ot1").setValue(mapOf("isSubmitted" to true, "status" to "pending", "updatedAt" to 1000L))
        val main = MoreTab.open()
        val screen = MoreTab.tap(main, AppResources.id.recyclerView_my_request, app.getString(AppResources.string.overTimeRequestC))
        val list = screen.requireView().findViewById<RecyclerView>(Sdk.id.overtime_request_recyclerview)
        assertEquals(1, MoreTab.rows(list).size)
        main.onBackPressed()
        Session.idle()
        assertFalse(list.isAttachedToWindow)

        mine.child("ot2").setValue(mapOf("isSubmitted" to true, "status" to "pending", "updatedAt" to 2000L))
        Session.idle()
        assertEquals(1, list.adapter!!.itemCount)
    }

    /** Back from the manager's list releases its database listener: a later application no longer reaches the closed list. */
    @Test
    fun aClosedListOfApplicationsNoLongerReceivesApplications() {
        val org = MoreTab.signIn(supervisor = true).reference.child("clientOrganizations/${Session.ORG}")
        val uid = Helper.getUserUid(app)
        org.child("overtimeRequests/lookups/$uid/e1").setValue(mapOf("name" to "Eve Worker",
            "requests" to mapOf("ot-e1" to mapOf("status" to "pending", "updatedAt" to 1000L))))
        val main = MoreTab.open()
        val screen = MoreTab.tap(main, AppResources.id.recyclerView_manager_tools, app.getString(AppResources.string.overTimeApplicationC))
        val list = screen.requireView().findViewById<RecyclerView>(Sdk.id.overtime_applications_recyclerview)
        assertEquals(1, MoreTab.rows(list).size)
        main.onBackPressed()
        Session.idle()
        assertFalse(list.isAttachedToWindow)

        org.child("overtimeRequests/lookups/$uid/e2").setValue(mapOf("name" to "Ann Other",
            "requests" to mapOf("ot-e2" to mapOf("status" to "pending", "updatedAt" to 2000L))))
        Session.idle()
        assertEquals(1, list.adapter!!.itemCount)
    }
}
