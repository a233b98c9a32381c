package com.renrirel.knownuggetssdk.activities.issue

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 32's rules (the job test closes an issue from the Issues tab, in IssueActivityTest): a task reopened from its close screen is written under the tasks branch. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class IssueCloseActivityTest {

    @Test
    fun reopeningATaskWritesUnderTheTasksBranch() {
        val db = Session.signIn()
        val org = db.reference.child("clientOrganizations/${Session.ORG}")
        val task = Nugget().apply { key = "t1"; name = "Clean the fryer"; type = "shared_task"; classificationType = "tasks"; author = "u2" }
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
