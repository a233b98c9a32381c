package com.renrirel.knownuggets.service.activities.task

import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.Helper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 28: the drawer's completed-tasks screen lists the tasks I finished. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class CompletedTasksActivityTest {

    @Test
    fun completedTasksAreListed() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + ("appBottomTab" to listOf("feed", "tasklist")))
        val org = db.reference.child("clientOrganizations/${Session.ORG}")
        org.child("nuggets/tasks/t1").setValue(mapOf("name" to "Clean the fryer", "type" to "shared_task",
            "classificationType" to "tasks", "author" to "u2", "createdAt" to 200_000_000L, "organization" to Session.ORG))
        org.child("users/u2").setValue(mapOf("firstName" to "Bea", "lastName" to "Cruz", "isActive" to true))
        // Finished by the user, as completing it from its detail writes it.
        org.child("finishedNewTasks/${Helper.getUserUid()}/t1").setValue(mapOf("author" to "u2", "classificationType" to "tasks",
            "createdAt" to 300_000_000L, "consumedAt" to 300_000_000L))

        val opened = MainScreen.drawerRow(MainScreen.open(), "Completed tasks")
        val activity = Robolectric.buildActivity(CompletedTasksActivity::class.java, opened).setup().get()
        Session.idle()
        val list = activity.findViewById<RecyclerView>(AppResources.id.rvList)
        assertEquals(1, list.adapter!!.itemCount)
    }
}
