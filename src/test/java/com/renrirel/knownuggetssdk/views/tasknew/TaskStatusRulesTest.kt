package com.renrirel.knownuggetssdk.views.tasknew

import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggetssdk.Helper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Task status transitions as the task screen writes them (tasks branch, not issues). */
@RunWith(RobolectricTestRunner::class)
class TaskStatusRulesTest {

    @Test
    fun reopenIsLoggedAsReopenedAndOnlyCompletionOrReopenKeepsTheRemark() {
        val db = Session.signIn()
        val context = RuntimeEnvironment.getApplication()
        val progress = db.reference.child("clientOrganizations/${Session.ORG}/tasks/progress/t1")
        val helper = TaskFBHelper()

        helper.updateIssueStatus(context, "t1", "notstarted", "Not clean yet")
        Session.idle()
        assertEquals("notstarted", progress.child("issue_status").get().result.value)
        val me = progress.child("user_status/${Helper.getUserUid()}").get().result
        assertEquals("reopened", me.child("status").value)
        assertEquals("Not clean yet", me.child("remark").value)
        val reopened = progress.child("updates").get().result.children.single()
        assertEquals("reopened", reopened.child("payload/0/value").value)
        assertEquals("Not clean yet", reopened.child("payload/0/remark").value)

        helper.updateIssueStatus(context, "t1", "started", "dropped")
        Session.idle()
        assertEquals("started", progress.child("issue_status").get().result.value)
        val started = progress.child("user_status/${Helper.getUserUid()}").get().result
        assertEquals("started", started.child("status").value)
        assertNull(started.child("remark").value)
        assertEquals(2, progress.child("updates").get().result.childrenCount)
        assertNull(db.reference.child("clientOrganizations/${Session.ORG}/issues/progress/t1").get().result.value)
    }
}
