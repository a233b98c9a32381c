package com.renrirel.knownuggets.service.activities.task

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.activities.nugget.NuggetActivity
import com.renrirel.knownuggets.service.fragments.forms.MainTabs
import com.renrirel.knownuggets.service.fragments.todo.TodoFragment
import com.renrirel.knownuggets.service.fragments.todo.TodoTabAdapter
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.activities.issue.IssueCloseActivity
import com.renrirel.knownuggetssdk.activities.taskdetailnew.TaskDetailNewActivity
import com.renrirel.knownuggetssdk.views.chat.ChatTestData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** Jobs 28, 32: the drawer's completed-tasks screen lists the tasks I finished; one reopened from its detail is back in my to-do tab. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class CompletedTasksActivityTest {

    @Test
    fun completedTasksAreListedAndAReopenedOneIsBackInToDo() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + ("appBottomTab" to listOf("feed", "tasklist")))
        val org = db.reference.child("clientOrganizations/${Session.ORG}")
        val me = Helper.getUserUid()
        org.child("nuggets/tasks/t1").setValue(mapOf("name" to "Clean the fryer", "type" to "shared_task", "progress" to "completed",
            "deadline" to System.currentTimeMillis() + 86_400_000L,
            "classificationType" to "tasks", "author" to "u2", "createdAt" to 200_000_000L, "organization" to Session.ORG))
        org.child("users/u2").setValue(mapOf("firstName" to "Bea", "lastName" to "Cruz", "isActive" to true))
        // Assigned to the user and finished by him, as sharing it and completing it from its detail write it.
        org.child("tasks/shareLogs/t1/$me").setValue(mapOf("userId" to me, "firstName" to "Ana"))
        org.child("tasks/progress/t1").setValue(mapOf("issue_status" to "completed", "user_status" to mapOf(me to mapOf("status" to "completed"))))
        val done = mapOf("author" to "u2", "classificationType" to "tasks", "createdAt" to 300_000_000L, "consumedAt" to 300_000_000L)
        org.child("finishedNewTasks/$me/t1").setValue(done)
        org.child("completedTasks/$me/t1").setValue(done)

        val main = MainScreen.open()
        val activity = Robolectric.buildActivity(CompletedTasksActivity::class.java, MainScreen.drawerRow(main, "Completed tasks")).setup().get()
        Session.idle()
        val list = activity.findViewById<RecyclerView>(AppResources.id.rvList)
        assertEquals(1, list.adapter!!.itemCount)

        // The task's detail from its row, its reopen button, a remark on the reopen screen.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        val row = MainTabs.row(list, 0)
        val t = android.os.SystemClock.uptimeMillis()
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, row.left + 10f, row.top + 10f, 0))
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, row.left + 10f, row.top + 10f, 0))
        val nugget = Robolectric.buildActivity(NuggetActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val detail = Robolectric.buildActivity(TaskDetailNewActivity::class.java, shadowOf(nugget).nextStartedActivity).setup().get()
        Session.idle()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        detail.findViewById<View>(AppResources.id.bReopen).performClick()
        val reopen = Robolectric.buildActivity(IssueCloseActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        reopen.findViewById<EditText>(AppResources.id.etRemark).setText("Not clean yet")
        reopen.findViewById<View>(AppResources.id.tvCloseIssue).performClick()
        Session.idle()

        // The backend takes it out of my completed lists, puts it back in my to-do tab and tells its author.
        assertEquals(null, MainTabs.read(org.child("finishedNewTasks/$me/t1")))
        main.findViewById<TabLayout>(com.renrirel.knownuggets.service.AppResources.id.tabLayout).getTabAt(1)!!.select()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val todo = main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<TodoFragment>().single()
        val tasks = (todo.requireView().findViewById<ViewPager>(com.renrirel.knownuggets.service.R.id.todoViewPager).adapter as TodoTabAdapter)
            .tasksFragment!!.taskListViewNew.findViewById<RecyclerView>(AppResources.id.rvFeed)
        assertTrue(ChatTestData.waitFor({ tasks.adapter!!.itemCount == 1 }))
        assertTrue(ChatTestData.texts(MainTabs.row(tasks, 0)).contains("Clean the fryer"))
        @Suppress("UNCHECKED_CAST")
        val told = (MainTabs.read(org.child("notifications/u2")) as Map<String, Map<String, Any?>>).values.single()
        assertEquals("reopened", told["subType"])
        assertEquals(me, told["from"])
    }
}
