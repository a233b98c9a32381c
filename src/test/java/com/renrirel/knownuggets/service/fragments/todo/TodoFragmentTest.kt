package com.renrirel.knownuggets.service.fragments.todo

import com.renrirel.knownuggets.service.activities.MainActivity
import androidx.viewpager.widget.ViewPager
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.Helper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Job 25: the to-do tab lists the tasks assigned to me and has the "assigned by me" page. */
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
}
