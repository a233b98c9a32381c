package com.renrirel.knownuggetssdk.views.issue

import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.modelClasses.IssueFbHelper
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Issue status rules behind the close / reopen screens. */
@RunWith(RobolectricTestRunner::class)
class IssueStatusRulesTest {

    @Test
    fun completionMovesTheIssueToCompletedAndReopenMarksItReopened() {
        val db = Session.signIn()
        val context = RuntimeEnvironment.getApplication()
        val org = db.reference.child("clientOrganizations/${Session.ORG}")
        val uid = Helper.getUserUid()
        org.child("userFeed/$uid/tasklist/i1").setValue(mapOf("createdAt" to 1L))
        val issue = Nugget().apply { key = "i1"; author = "u2"; classificationType = "tasklist" }

        IssueFbHelper().batchUpdateOnCompletion(context, "i1", "Fixed", "completed", issue, "Fixed")
        Session.idle()
        assertEquals("Closed", org.child("nuggets/tasklist/i1/status").get().result.value)
        assertEquals("u2", org.child("completedTasks/$uid/i1/author").get().result.value)
        assertNull(org.child("userFeed/$uid/tasklist/i1").get().result.value)
        assertEquals("Fixed", org.child("issues/progress/i1/user_status/$uid/remark").get().result.value)

        IssueFbHelper().batchUpdateForReopen(context, issue, "", false)
        Session.idle()
        val progress = org.child("issues/progress/i1").get().result
        assertEquals("reopened", progress.child("issue_status").value)
        // An empty reopen remark leaves the closing remark in place.
        assertEquals("Fixed", progress.child("issue_remark").value)
        assertEquals("reopened", progress.child("user_status/$uid/status").value)
        assertEquals(listOf("completed", "reopened"),
            db.reference.child("statusChangeRequests").get().result.children.map { it.child("status").value }.sortedBy { it.toString() })
    }
}
