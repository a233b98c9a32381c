package com.renrirel.knownuggets.service.fragments.todo

import com.renrirel.knownuggets.service.activities.MainActivity
import androidx.viewpager.widget.ViewPager
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.Helper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import com.renrirel.knownuggetssdk.fbHelpers.filter.FilterRPCHelper
import com.renrirel.knownuggetssdk.views.chat.ChatTestData
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Job 25: the to-do tab lists the tasks assigned to me, has the "assigned by me" page and lists what a filter finds. */
@RunWith(RobolectricTestRunner::class)
class TodoFragmentTest {

    @Test
    fun todoTabListsMyTasks() {
        val db = Session.signIn()
        db.reference.child("clientOrganizations/${Session.ORG}/users/${Helper.getUserUid()}").setValue(mapOf("firstName" to "Ana", "lastName" to "Lee", "organization" to Session.ORG, "isActive" to true))
        // The SDK resolves the signed-in user's profile, as the main screen does on start.
        com.renrirel.knownuggetssdk.KnowNuggetsSDK.getInstance().isAuthenticated(org.robolectric.RuntimeEnvironment.getApplication())
        Session.idle()
        val org = db.reference.child("clientOrganizations/${Session.ORG}")
        val deadline = System.currentTimeMillis() + 86_400_000L
        org.child("users/u2").setValue(mapOf("firstName" to "Bea", "lastName" to "Cruz", "isActive" to true))
        org.child("nuggets/tasks/t1").setValue(mapOf("name" to "Clean the fryer", "type" to "shared_task",
            "classificationType" to "tasks", "author" to "u2", "createdAt" to 200_000_000L, "deadline" to deadline, "published" to true, "organization" to Session.ORG))
        // u2's task reaches the user as his share does.
        FeedData.share(db, "t1", "tasks", listOf(Helper.getUserUid()), 200_000_000L)

        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = TodoFragment.newInstance()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        Session.idle()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val pager = fragment.requireView().findViewById<ViewPager>(com.renrirel.knownuggets.service.R.id.todoViewPager)
        val adapter = pager.adapter as TodoTabAdapter
        assertEquals(2, adapter.count)
        assertNotNull(adapter.sentTaskFragment?.sentTaskView)
        val list = adapter.tasksFragment!!.taskListViewNew
        val recycler = list.findViewById<androidx.recyclerview.widget.RecyclerView>(AppResources.id.rvFeed)
        assertEquals(1, recycler.adapter!!.itemCount)
    }

    @Test
    fun theStatusFilterListsTheTasksTheBackendFinds() {
        val db = Session.signIn()
        val uid = Helper.getUserUid()
        val org = db.reference.child("clientOrganizations/${Session.ORG}")
        org.child("users/$uid").setValue(mapOf("firstName" to "Ana", "lastName" to "Lee", "organization" to Session.ORG, "isActive" to true))
        com.renrirel.knownuggetssdk.KnowNuggetsSDK.getInstance().isAuthenticated(RuntimeEnvironment.getApplication())
        org.child("users/u2").setValue(mapOf("firstName" to "Bea", "lastName" to "Cruz", "isActive" to true))
        mapOf("t1" to "Clean the fryer", "t2" to "Mop the floor").forEach { (id, name) ->
            org.child("nuggets/tasks/$id").setValue(mapOf("name" to name, "type" to "shared_task", "classificationType" to "tasks",
                "author" to "u2", "createdAt" to 200_000_000L, "published" to true, "organization" to Session.ORG))
            org.child("userFeed/$uid/tasks/$id").setValue(mapOf("createdAt" to 200_000_000L, "classificationType" to "tasks",
                "type" to "shared_task", "author" to "u2"))
        }
        // The user started t2, as the task screen records it.
        org.child("tasks/progress/t2/user_status/$uid").setValue(mapOf("name" to "Ana Lee", "status" to "inProgress", "timestamp" to 1L))
        Session.idle()

        // The filter sheet's request for the tasks assigned to me that are in progress (TaskFilterView's
        // call); the backend (stand-in) writes what it finds to userFilters, which the to-do list shows.
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = TodoFragment.newInstance()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        Session.idle()
        var found: ArrayList<*>? = null
        FilterRPCHelper.raiseFilterRPC(host, null, 0L, 0L, emptyList(), "inProgress", "mine", "tasks", ArrayList(), "", "", 0, 0,
            object : FilterRPCHelper.FilterDataListener {
                override fun onFilterDataReceived(filteredMapList: ArrayList<*>?) { found = filteredMapList }
                override fun onFilteredDataCancelled() {}
            })
        assertTrue(ChatTestData.waitFor({ found != null }))
        val tasks = (fragment.requireView().findViewById<ViewPager>(com.renrirel.knownuggets.service.R.id.todoViewPager).adapter as TodoTabAdapter)
            .tasksFragment!!.taskListViewNew
        @Suppress("UNCHECKED_CAST")
        tasks.onFilteredRPCDataReceived(found as ArrayList<Any>)
        val recycler = tasks.findViewById<androidx.recyclerview.widget.RecyclerView>(AppResources.id.rvFeed)
        assertEquals(1, recycler.adapter!!.itemCount)
        assertEquals(listOf("t2"), found!!.map { (it as Map<*, *>)["nuggetId"] })
    }
}
