package com.renrirel.knownuggetssdk.activities.taskdetailnew

import com.renrirel.knownuggets.service.box
import com.renrirel.knownuggets.service.shownRow
import com.renrirel.knownuggets.service.tap
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.fragments.HomeFragment
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggets.service.fragments.forms.MainTabs
import com.renrirel.knownuggets.service.fragments.todo.TodoFragment
import com.renrirel.knownuggets.service.fragments.todo.TodoTabAdapter
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.views.chat.ChatTestData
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** Work a task from the to-do tab: start it and post an update; both land under the task's progress and in its timeline, and its row reads In progress. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class TaskDetailNewActivityTest {
    private val BEA_PHONE = "15550100288"
    private val BEA = "phone:$BEA_PHONE"

    @Test
    fun startingATaskAndPostingAnUpdateWritesItsProgress() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("home", "tasklist", "more")))
        val org = FeedData.org(db)
        val deadline = System.currentTimeMillis() + 86_400_000L
        // The root config turns the to-do tab's filter on.
        db.reference.child("config/taskSearchRPC").setValue(true)
        FeedData.nugget(db, "t1", "Clean the fryer", "shared_task", "tasks", extra = mapOf("published" to true, "deadline" to deadline))
        FeedData.nugget(db, "t2", "Mop the floor", "shared_task", "tasks", extra = mapOf("published" to true, "deadline" to deadline + 1))
        // Both are shared with a colleague too.
        org.child("users/$BEA").setValue(mapOf("firstName" to "Bea", "lastName" to "Cruz", "organization" to Session.ORG, "isActive" to true))
        for (id in listOf("t1", "t2")) FeedData.share(db, id, "tasks", listOf(BEA))

        val main = MainScreen.open()
        val (todo, list) = todoTab(main)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        ChatTestData.clickRow(list.shownRow(0))
        val open = shadowOf(main).nextStartedActivity
        assertEquals(TaskDetailNewActivity::class.java.name, open.component!!.className)
        val activity = Robolectric.buildActivity(TaskDetailNewActivity::class.java, open).setup().get()
        Session.idle()
        // The loaded task shows no Retry.
        assertFalse(activity.findViewById<View>(AppResources.id.bRetry).isShown)
        // One bar: the task view's own header (back, title, edit, more) stands at the top, with no toolbar above it.
        fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        assertEquals(0, box(activity.findViewById(AppResources.id.ivBack)).top)
        assertTrue(views(activity.window.decorView).none { it is androidx.appcompat.widget.Toolbar && it.isShown })
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        activity.findViewById<View>(AppResources.id.bStart).tap()
        activity.findViewById<EditText>(AppResources.id.etRemark).setText("Half done")
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        activity.findViewById<View>(AppResources.id.ivSend).tap()
        Session.idle()

        val progress = org.child("tasks/progress/t1").get().result
        assertEquals("started", progress.child("issue_status").value)
        // Started keeps no remark.
        assertEquals(listOf("started", null), listOf("status", "remark").map { progress.child("user_status/${Helper.getUserUid()}/$it").value })
        val updates = progress.child("updates").children.map { it.child("payload/0/value").value }
        assertEquals(listOf("started", "Half done").sorted(), updates.map { it.toString() }.sorted())
        assertEquals(null, org.child("issues/progress/t1").get().result.value)
        // The timeline opens with the day's header above the updates.
        val timeline = activity.findViewById<RecyclerView>(AppResources.id.rvIssueProgress)
        assertTrue(texts(timeline.shownRow(0)).single().matches(Regex("\\d\\d \\w{3} \\d{4}")))

        // Left by the header's back, back on the main screen left open, its to-do row reads In progress, also among the "In progress" filter's results.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        activity.findViewById<View>(AppResources.id.ivBack).tap()
        assertTrue(activity.isFinishing)
        Session.idle()
        val inProgress = main.getString(AppResources.string.task_inprogress)
        assertTrue(texts(list.shownRow(0)).containsAll(listOf("Clean the fryer", inProgress)))
        todo.requireView().findViewById<View>(com.renrirel.knownuggets.service.R.id.llFilter).tap()
        Session.idle()
        ShadowDialog.getLatestDialog().findViewById<View>(AppResources.id.rb_in_progress).tap()
        ShadowDialog.getLatestDialog().findViewById<View>(AppResources.id.tvSave).tap()
        assertTrue(ChatTestData.waitFor({ list.adapter!!.itemCount == 1 }))
        assertTrue(texts(list.shownRow(0)).containsAll(listOf("Clean the fryer", inProgress)))

        // The colleague, signed in on her phone, finds the task her colleague started among her "In progress" results, as its row reads.
        Session.signIn(BEA_PHONE)
        val (hers, herList) = todoTab(MainScreen.open())
        hers.requireView().findViewById<View>(com.renrirel.knownuggets.service.R.id.llFilter).tap()
        Session.idle()
        ShadowDialog.getLatestDialog().findViewById<View>(AppResources.id.rb_in_progress).tap()
        ShadowDialog.getLatestDialog().findViewById<View>(AppResources.id.tvSave).tap()
        assertTrue(ChatTestData.waitFor({ herList.adapter!!.itemCount == 1 }))
        assertTrue(texts(herList.shownRow(0)).containsAll(listOf("Clean the fryer", inProgress)))
    }

    /** The main screen's to-do tab and its list of my tasks. */
    private fun todoTab(main: MainActivity): Pair<TodoFragment, RecyclerView> {
        MainScreen.openTab(main, 1)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        val todo = home.childFragmentManager.fragments.filterIsInstance<TodoFragment>().single()
        val pager = todo.requireView().findViewById<ViewPager>(com.renrirel.knownuggets.service.R.id.todoViewPager)
        return todo to (pager.adapter as TodoTabAdapter).tasksFragment!!.taskListViewNew.findViewById<RecyclerView>(AppResources.id.rvFeed)
    }
}
