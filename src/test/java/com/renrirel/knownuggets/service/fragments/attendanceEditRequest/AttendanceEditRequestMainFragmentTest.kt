package com.renrirel.knownuggets.service.fragments.attendanceEditRequest

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.AppResources
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.fragments.overTime.MoreTab
import com.renrirel.knownuggets.service.fragments.overTime.RequestForm
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm
import com.renrirel.knownuggetssdk.activities.leaveRequest.LeaveRequestWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.renrirel.knownuggetssdk.AppResources as Sdk

/** Job 64: my attendance correction requests (More → My requests), and sending one for a shift. */
@RunWith(RobolectricTestRunner::class)
class AttendanceEditRequestMainFragmentTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun myRequestsListNewestFirstAndACorrectionForAShiftGoesToMyManager() {
        val db = Session.signIn()
        val uid = Helper.getUserUid(app)
        val org = db.reference.child("clientOrganizations/${Session.ORG}")
        org.child("users/$uid").updateChildren(mapOf("firstName" to "Ana", "lastName" to "Silva", "managerID" to "m1", "organization" to Session.ORG))
        org.child("users/m1").setValue(mapOf("firstName" to "Maya", "lastName" to "Boss", "organization" to Session.ORG))
        org.child("config/attRequestForm").setValue(mapOf("name" to "Attendance edit", "questions" to mapOf("q1" to mapOf("title" to "Reason"))))
        org.child("attendanceEditRequests/responses/$uid").setValue(mapOf(
            "s7" to mapOf("isSubmitted" to true, "status" to "approved", "updatedAt" to 1000L, "shiftDate" to 1714600000000L),
            "s8" to mapOf("isSubmitted" to true, "status" to "pending", "updatedAt" to 2000L, "shiftDate" to 1714700000000L,
                "submittedTo" to mapOf("uid" to "m1", "name" to "Maya Boss")),
            "s9" to mapOf("isSubmitted" to false, "status" to "pending", "updatedAt" to 3000L)))
        Session.idle()
        Helper.user = null
        Helper.resolve(app, uid)
        Session.idle()

        val main = MoreTab.open(myRequests = "editattendancerequests")
        val screen = MoreTab.tap(main, AppResources.id.recyclerView_my_request, app.getString(AppResources.string.attendanceEditRequestC))
        assertTrue(screen is AttendanceEditRequestMainFragment)
        val rows = MoreTab.rows(screen.requireView().findViewById<RecyclerView>(Sdk.id.attendance_edit_request_recyclerview))
        assertEquals(listOf("Pending", "Approved"), rows.map { it.findViewById<TextView>(Sdk.id.tvAttendanceEditStatus).text.toString() })
        rows[0].findViewById<View>(Sdk.id.rlAttendanceEditListItem).performClick()
        val open = shadowOf(main).nextStartedActivity
        assertEquals(LeaveRequestWebViewActivity::class.java.name, open.component!!.className)
        assertTrue(open.getBooleanExtra("isAttendanceEditRequests", false))
        assertEquals("s8", open.getStringExtra("leaveRequestId"))
        assertEquals("m1", open.getStringExtra("managerId"))

        // A new correction, as the shift screen's help menu opens it for shift s1 (with the org's request form).
        val shiftStart = 1735000000000L
        val intent = Intent(app, LeaveRequestWebViewActivity::class.java).putExtra("isNewRequest", true)
            .putExtra("isAttendanceEditRequests", true)
            .putExtra("user_form", UserForm().apply { name = "Overtime" })
            .putExtra("shiftData", hashMapOf<String, Any>("key" to "s1", "startTime" to shiftStart, "endTime" to shiftStart + 8 * 3_600_000L, "userId" to uid))
        val form = Robolectric.buildActivity(LeaveRequestWebViewActivity::class.java, intent).setup().get()
        Session.idle()
        val webView = form.findViewById<WebView>(Sdk.id.wvForm)
        shadowOf(webView).webViewClient.onPageFinished(webView, webView.url)
        Session.idle()
        val page = shadowOf(webView).getJavascriptInterface("KnowJSInterface")
        page.javaClass.getMethod("postMessage", String::class.java).invoke(page,
            """{"id":"q1","type":"text","response":"Forgot to clock in","-shift-date":$shiftStart}""")
        RequestForm.press(form, "submitButton")

        val request = RequestForm.value(org.child("attendanceEditRequests/responses/$uid/s1")) as Map<*, *>
        assertEquals("pending", request["status"])
        assertEquals(true, request["isSubmitted"])
        assertEquals(shiftStart, request["shiftDate"])
        assertEquals("m1", (request["submittedTo"] as Map<*, *>)["uid"])
        assertEquals("pending", RequestForm.value(org.child("attendanceEditRequests/lookups/m1/$uid/requests/s1/status")))
        assertEquals("Ana Silva", RequestForm.value(org.child("attendanceEditRequests/lookups/m1/$uid/name")))
    }
}
