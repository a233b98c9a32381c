package com.renrirel.knownuggetssdk.activities.issue

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 32: close an issue with a remark; the status, remark and status-change request are written. */
@RunWith(RobolectricTestRunner::class)
class IssueCloseActivityTest {

    private fun issue() = Nugget().apply {
        key = "i1"; name = "Leaking tap"; type = "incident-text-only"; classificationType = "tasklist"; author = "u2"
    }

    @Test
    fun closingAnIssueWritesStatusRemarkAndRequest() {
        val db = Session.signIn()
        val org = db.reference.child("clientOrganizations/${Session.ORG}")
        org.child("nuggets/tasklist/i1").setValue(mapOf("name" to "Leaking tap", "status" to "open"))
        val intent = Intent(RuntimeEnvironment.getApplication(), IssueCloseActivity::class.java).putExtra("nugget", issue())
        val activity = Robolectric.buildActivity(IssueCloseActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(AppResources.id.etRemark).setText("Washer replaced")
        activity.findViewById<View>(AppResources.id.tvCloseIssue).performClick()
        Session.idle()

        val progress = org.child("issues/progress/i1").get().result
        assertEquals("completed", progress.child("issue_status").value)
        assertEquals("Washer replaced", progress.child("issue_remark").value)
        assertEquals("completed", progress.child("user_status/${Helper.getUserUid()}/status").value)
        assertEquals("Closed", org.child("nuggets/tasklist/i1/status").get().result.value)
        val request = db.reference.child("statusChangeRequests").get().result.children.single()
        assertEquals("i1", request.child("nuggetId").value)
        assertEquals("completed", request.child("status").value)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun reopeningATaskWritesUnderTheTasksBranch() {
        val db = Session.signIn()
        val org = db.reference.child("clientOrganizations/${Session.ORG}")
        val task = issue().apply { key = "t1"; type = "shared_task"; classificationType = "tasks" }
        val intent = Intent(RuntimeEnvironment.getApplication(), IssueCloseActivity::class.java)
            .putExtra("nugget", task).putExtra("isReopenTask", true)
        val activity = Robolectric.buildActivity(IssueCloseActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(AppResources.id.etRemark).setText("Not clean yet")
        activity.findViewById<View>(AppResources.id.tvCloseIssue).performClick()
        Session.idle()

        assertEquals("notstarted", org.child("tasks/progress/t1/issue_status").get().result.value)
        assertEquals(null, org.child("issues/progress/t1").get().result.value)
        assertTrue(activity.isFinishing)
    }
}
