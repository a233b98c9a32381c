package com.renrirel.knownuggetssdk.activities.taskdetailnew

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** Job 27: work a task: start it and post an update; both land under the task's progress. */
@RunWith(RobolectricTestRunner::class)
class TaskDetailNewActivityTest {

    @Test
    fun startingATaskAndPostingAnUpdateWritesItsProgress() {
        val db = Session.signIn()
        db.reference.child("clientOrganizations/${Session.ORG}/users/${Helper.getUserUid()}").setValue(mapOf("firstName" to "Ana", "lastName" to "Lee", "organization" to Session.ORG, "isActive" to true))
        // The SDK resolves the signed-in user's profile, as the main screen does on start.
        com.renrirel.knownuggetssdk.KnowNuggetsSDK.getInstance().isAuthenticated(org.robolectric.RuntimeEnvironment.getApplication())
        Session.idle()
        val org = db.reference.child("clientOrganizations/${Session.ORG}")
        val task = Nugget().apply { key = "t1"; name = "Clean the fryer"; type = "shared_task"; classificationType = "tasks"; author = "u2" }
        val intent = Intent(RuntimeEnvironment.getApplication(), TaskDetailNewActivity::class.java)
            .putExtra("nugget", task).putExtra("type", "tasks")
        val activity = Robolectric.buildActivity(TaskDetailNewActivity::class.java, intent).setup().get()
        Session.idle()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        activity.findViewById<View>(AppResources.id.bStart).performClick()
        activity.findViewById<EditText>(AppResources.id.etRemark).setText("Half done")
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        activity.findViewById<View>(AppResources.id.ivSend).performClick()
        Session.idle()

        val progress = org.child("tasks/progress/t1").get().result
        assertEquals("started", progress.child("issue_status").value)
        assertEquals("started", progress.child("user_status/${Helper.getUserUid()}/status").value)
        val updates = progress.child("updates").children.map { it.child("payload/0/value").value }
        assertEquals(listOf("started", "Half done").sorted(), updates.map { it.toString() }.sorted())
        assertEquals(null, org.child("issues/progress/t1").get().result.value)
    }
}
