package com.renrirel.knownuggetssdk.activities.taskdetailnew

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.fragments.HomeFragment
import com.renrirel.knownuggets.service.fragments.forms.MainTabs
import com.renrirel.knownuggets.service.fragments.todo.TodoFragment
import com.renrirel.knownuggets.service.fragments.todo.TodoTabAdapter
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** Job 27: work a task from the to-do tab: start it and post an update; both land under the task's progress and in its timeline. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class TaskDetailNewActivityTest {

    @Test
    fun startingATaskAndPostingAnUpdateWritesItsProgress() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("home", "tasklist", "more")))
        val org = db.reference.child("clientOrganizations/${Session.ORG}")
        val deadline = System.currentTimeMillis() + 86_400_000L
        org.child("users/u2").setValue(mapOf("firstName" to "Bea", "lastName" to "Cruz", "isActive" to true))
        org.child("nuggets/tasks/t1").setValue(mapOf("name" to "Clean the fryer", "type" to "shared_task",
            "classificationType" to "tasks", "author" to "u2", "createdAt" to 200_000_000L, "deadline" to deadline,
            "published" to true, "organization" to Session.ORG))
        org.child("userFeed/${MainScreen.UID}/tasks/t1").setValue(mapOf("createdAt" to 200_000_000L, "deadline" to deadline,
            "classificationType" to "tasks", "type" to "shared_task", "author" to "u2"))

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Session.idle()
        main.findViewById<TabLayout>(com.renrirel.knownuggets.service.AppResources.id.tabLayout).getTabAt(1)!!.select()
        Session.idle()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        val todo = home.childFragmentManager.fragments.filterIsInstance<TodoFragment>().single()
        val pager = todo.requireView().findViewById<ViewPager>(com.renrirel.knownuggets.service.R.id.todoViewPager)
        val list = (pager.adapter as TodoTabAdapter).tasksFragment!!.taskListViewNew.findViewById<RecyclerView>(AppResources.id.rvFeed)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        clickable(MainTabs.row(list, 0)).performClick()
        val open = shadowOf(main).nextStartedActivity
        assertEquals(TaskDetailNewActivity::class.java.name, open.component!!.className)
        val activity = Robolectric.buildActivity(TaskDetailNewActivity::class.java, open).setup().get()
        Session.idle()
        // The loaded task shows no Retry.
        assertFalse(activity.findViewById<View>(AppResources.id.bRetry).isShown)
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
        // The timeline opens with the day's header above the updates.
        val timeline = activity.findViewById<RecyclerView>(AppResources.id.rvIssueProgress)
        assertTrue(texts(MainTabs.row(timeline, 0)).single().matches(Regex("\\d\\d \\w{3} \\d{4}")))
    }

    private fun clickable(v: View): View {
        var view = v
        while (!view.hasOnClickListeners()) view = (view as android.view.ViewGroup).getChildAt(0)
        return view
    }
}
