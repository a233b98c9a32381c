package com.renrirel.knownuggets.service.activities.task

import com.renrirel.knownuggets.service.shownRow
import com.renrirel.knownuggets.service.tap
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.activities.nugget.NuggetActivity
import com.renrirel.knownuggets.service.fragments.feed.FeedData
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * The drawer's completed-tasks screen lists the tasks I finished from their detail, each once while it stays open;
 * one reopened from its detail is back in my to-do tab, no longer reading completed.
 */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class CompletedTasksActivityTest {

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the bar's back arrow read as drawn
    fun completedTasksAreListedAndAReopenedOneIsBackInToDo() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + ("appBottomTab" to listOf("feed", "tasklist")))
        val org = FeedData.org(db)
        val me = Helper.getUserUid()
        val deadline = System.currentTimeMillis() + 86_400_000L
        // Ada's two tasks reach the user as her shares do; the fryer is due first.
        FeedData.nugget(db, "t1", "Clean the fryer", "shared_task", "tasks", extra = mapOf("published" to true, "deadline" to deadline))
        FeedData.nugget(db, "t2", "Mop the floor", "shared_task", "tasks", extra = mapOf("published" to true, "deadline" to deadline + 1))

        // He completes the fryer from his to-do tab; the drawer's completed-tasks screen lists it.
        val main = MainScreen.open()
        completeFirstTask(main)
        val activity = Robolectric.buildActivity(CompletedTasksActivity::class.java, MainScreen.drawerRow(main, "Completed tasks")).setup().get()
        Session.idle()
        val list = activity.findViewById<RecyclerView>(AppResources.id.rvList)
        assertEquals(1, list.adapter!!.itemCount)
        // Its search box says what it does.
        assertEquals("Search", activity.findViewById<EditText>(AppResources.id.etSearch).hint.toString())
        // With the screen left open he completes the floor too: the refreshed list holds each task once.
        completeFirstTask(main)
        assertTrue(ChatTestData.waitFor({ list.adapter!!.itemCount >= 2 }))
        assertEquals(2, list.adapter!!.itemCount)

        // The fryer's detail from its row, its reopen button, a remark on the reopen screen.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        tap(list, rowOf(list, "Clean the fryer"))
        val nugget = Robolectric.buildActivity(NuggetActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val detail = Robolectric.buildActivity(TaskDetailNewActivity::class.java, shadowOf(nugget).nextStartedActivity).setup().get()
        Session.idle()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        detail.findViewById<View>(AppResources.id.bReopen).tap()
        val reopen = Robolectric.buildActivity(IssueCloseActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        Session.idle()
        reopen.findViewById<EditText>(AppResources.id.etRemark).setText("Not clean yet")
        reopen.findViewById<View>(AppResources.id.tvCloseIssue).tap()
        Session.idle()

        // The backend takes it out of my completed lists, puts it back in my to-do tab (read afresh: not started) and tells its author.
        assertEquals(null, MainTabs.read(org.child("finishedNewTasks/$me/t1")))
        // Its progress reads not started, logged as reopened with the remark.
        assertEquals("notstarted", MainTabs.read(org.child("tasks/progress/t1/issue_status")))
        assertTrue(org.child("tasks/progress/t1/updates").get().result.children.any { it.child("payload/0/value").value == "reopened" && it.child("payload/0/remark").value == "Not clean yet" })
        val tasks = todoList(MainScreen.open())
        assertTrue(ChatTestData.waitFor({ tasks.adapter!!.itemCount == 1 }))
        assertTrue(ChatTestData.texts(tasks.shownRow(0)).containsAll(listOf("Clean the fryer", main.getString(AppResources.string.not_started))))
        @Suppress("UNCHECKED_CAST")
        val told = (MainTabs.read(org.child("notifications/${FeedData.AUTHOR}")) as Map<String, Map<String, Any?>>).values.single { it["subType"] == "reopened" }
        assertEquals(me, told["from"])
        MainScreen.barAndBack(activity, "Completed tasks")
    }

    /** Opens the first task of the to-do tab and completes it from its detail's close screen, with a remark. */
    private fun completeFirstTask(main: MainActivity) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        tap(todoList(main), 0)
        val detail = Robolectric.buildActivity(TaskDetailNewActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        Session.idle()
        // Closing it needs a severity: the first one offered.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        detail.findViewById<View>(AppResources.id.clSeverity).tap()
        Session.idle()
        val severities = (detail.supportFragmentManager.findFragmentByTag("IssueSeverityDialog") as DialogFragment).requireView().findViewById<RecyclerView>(AppResources.id.rvItems)
        tap(severities, 0)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        detail.findViewById<View>(AppResources.id.bClose).tap()
        Session.idle()
        ShadowDialog.getLatestDialog().findViewById<View>(AppResources.id.tvOk).tap()
        val close = Robolectric.buildActivity(IssueCloseActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        Session.idle()
        close.findViewById<EditText>(AppResources.id.etRemark).setText("Done")
        close.findViewById<View>(AppResources.id.tvCloseIssue).tap()
        Session.idle()
    }

    private fun rowOf(list: RecyclerView, name: String) = (0 until list.adapter!!.itemCount).first { ChatTestData.texts(list.shownRow(it)).contains(name) }

    private fun tap(list: RecyclerView, position: Int) {
        val row = list.shownRow(position)
        val t = android.os.SystemClock.uptimeMillis()
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, row.left + 10f, row.top + 10f, 0))
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, row.left + 10f, row.top + 10f, 0))
        Session.idle()
    }

    /** The main screen's to-do tab's list of my tasks. */
    private fun todoList(main: MainActivity): RecyclerView {
        MainScreen.openTab(main, 1)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val todo = main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<TodoFragment>().single()
        return (todo.requireView().findViewById<ViewPager>(com.renrirel.knownuggets.service.R.id.todoViewPager).adapter as TodoTabAdapter)
            .tasksFragment!!.taskListViewNew.findViewById<RecyclerView>(AppResources.id.rvFeed)
    }
}
