package com.renrirel.knownuggets.service.activities.task

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.widget.EditText
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.activities.share.ShareActivity
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.Helper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Job 26: create a task from the main screen's "+" menu; the task nugget is written and the share screen opens to assign it. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class TaskActivityTest {

    @Test
    fun creatingATaskWritesItAndOpensTheShareScreen() {
        val db = MainScreen.signInWithOrg()
        // The main screen's "+" menu offers a new task.
        val main = MainScreen.open()
        main.findViewById<View>(com.renrirel.knownuggets.service.AppResources.id.fabPlus).performClick()
        main.findViewById<View>(com.renrirel.knownuggets.service.AppResources.id.fabNewTask).performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(TaskActivity::class.java.name, opened.component!!.className)
        val activity = Robolectric.buildActivity(TaskActivity::class.java, opened).setup().get()
        activity.findViewById<EditText>(AppResources.id.etTitle).setText("Clean the fryer")
        activity.findViewById<EditText>(AppResources.id.etDescription).setText("Before closing")
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        activity.findViewById<View>(AppResources.id.tvSend).performClick()
        Session.idle()
        val tasks = db.reference.child("clientOrganizations/${Session.ORG}/nuggets/tasks").get().result
        val task = tasks.children.single()
        assertEquals("Clean the fryer", task.child("name").value)
        assertEquals("Before closing", task.child("notes").value)
        assertEquals(Helper.getUserUid(), task.child("author").value)
        val share = shadowOf(activity).nextStartedActivity
        assertTrue(share.component!!.className.endsWith("ShareActivity"))
        assertEquals(task.key, share.getStringExtra("nuggetId"))
        assertTrue(share.getBooleanExtra("isFromTask", false))

        // Sent to a recent contact, the task is confirmed by a toast of its own.
        val org = db.reference.child("clientOrganizations/${Session.ORG}")
        org.child("users/u2").setValue(mapOf("firstName" to "Bea", "lastName" to "Cruz", "isActive" to true))
        org.child("recentShareContacts/${Helper.getUserUid()}/u2").setValue(true)
        val shareScreen = Robolectric.buildActivity(ShareActivity::class.java, share).setup().visible().get()
        Session.idle()
        fun recycler(v: View): RecyclerView? = v as? RecyclerView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { recycler(g.getChildAt(it)) } }
        val list = recycler(shareScreen.findViewById(AppResources.id.vpShare))!!
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(AppResources.id.userListRow).performClick()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        shareScreen.findViewById<View>(AppResources.id.tvSend).performClick()
        Session.idle()
        val toast = ShadowToast.getLatestToast().view!!
        assertEquals(View.GONE, toast.findViewById<View>(AppResources.id.tvTitle).visibility)
        assertEquals("Your task has been created.", toast.findViewById<TextView>(AppResources.id.tvMessage).text.toString())
    }
}
