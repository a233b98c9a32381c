package com.renrirel.knownuggets.service.activities.task

import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.utils.SharedPrefsUtils
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.Helper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 28: the completed-tasks screen lists the tasks I finished. */
@RunWith(RobolectricTestRunner::class)
class CompletedTasksActivityTest {

    @Test
    fun completedTasksAreListed() {
        val db = Session.signIn()
        db.reference.child("clientOrganizations/${Session.ORG}/users/${Helper.getUserUid()}").setValue(mapOf("firstName" to "Ana", "lastName" to "Lee", "organization" to Session.ORG, "isActive" to true))
        // The SDK resolves the signed-in user's profile, as the main screen does on start.
        com.renrirel.knownuggetssdk.KnowNuggetsSDK.getInstance().isAuthenticated(org.robolectric.RuntimeEnvironment.getApplication())
        Session.idle()
        val org = db.reference.child("clientOrganizations/${Session.ORG}")
        org.child("nuggets/tasks/t1").setValue(mapOf("name" to "Clean the fryer", "type" to "shared_task",
            "classificationType" to "tasks", "author" to "u2", "createdAt" to 200_000_000L, "organization" to Session.ORG))
        org.child("users/u2").setValue(mapOf("firstName" to "Bea", "lastName" to "Cruz", "isActive" to true))
        org.child("finishedNewTasks/${Helper.getUserUid()}/t1").setValue(mapOf("author" to "u2", "createdAt" to 300_000_000L))
        SharedPrefsUtils.set("Knownuggets", "bottom_tab_strings", "feed,tasklist")

        val activity = Robolectric.buildActivity(CompletedTasksActivity::class.java).setup().get()
        Session.idle()
        val list = activity.findViewById<RecyclerView>(AppResources.id.rvList)
        assertEquals(1, list.adapter!!.itemCount)
    }
}
