package com.renrirel.knownuggets.service.activities.b_app

import com.renrirel.knownuggets.service.tap
import android.app.Activity
import android.graphics.Color
import android.view.View
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.AppResources
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.b_app.todo.CompletedTodoActivity
import com.renrirel.knownuggets.service.activities.b_app.todo.ReceivedTodoActivity
import com.renrirel.knownuggets.service.activities.b_app.todo.SentTodoActivity
import com.renrirel.knownuggets.service.activities.b_app.todo.TaskCreationActivity
import com.renrirel.knownuggets.service.activities.b_app.todo.TodoMainActivity
import com.renrirel.knownuggetssdk.Helper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The to-do test hub opens sent, received and new to-dos, each hosting its SDK view. */
@RunWith(RobolectricTestRunner::class)
class TodoMainActivityTest {

    @Test
    fun theHubOpensSentReceivedAndNewTodos() {
        Session.signIn()
        val hub = Robolectric.buildActivity(TodoMainActivity::class.java).setup().get()
        // Each triple pairs a hub button with the activity it should open and a view id that
        // screen must contain.
        val targets = listOf(
            Triple(AppResources.id.sentTodoBtn, SentTodoActivity::class.java, AppResources.id.sentTaskView),
            Triple(AppResources.id.receivedTodoBtn, ReceivedTodoActivity::class.java, AppResources.id.new_task_list_view),
            Triple(AppResources.id.taskCreationBtn, TaskCreationActivity::class.java, AppResources.id.createTaskView))
        for ((button, target, view) in targets) {
            hub.findViewById<View>(button).tap()
            val intent = shadowOf(hub).nextStartedActivity
            assertEquals(target.name, intent.component!!.className)
            val screen: Activity = Robolectric.buildActivity(target, intent).setup().get()
            Session.idle()
            assertFalse(screen.isFinishing)
            // The simple name labels a failed check with the screen it concerns.
            assertNotNull(target.simpleName, screen.findViewById(view))
        }
        // This screen is not reached from the hub here; it is built without an intent.
        val completed = Robolectric.buildActivity(CompletedTodoActivity::class.java).setup().get()
        assertNotNull(completed.findViewById(AppResources.id.ctvn))
    }

    /** A to-do I sent that is due in three hours shows as due soon among my sent to-dos. */
    @Test
    fun aSentTodoDueInThreeHoursShowsAsDueSoon() {
        val db = Session.signIn()
        val now = System.currentTimeMillis()
        // The author is the signed-in uid, which places the task among sent to-dos; its deadline
        // is now plus 3 * 3,600,000 = 10,800,000 ms.
        db.reference.child("clientOrganizations/${Session.ORG}/nuggets/tasks/t1").setValue(mapOf("name" to "Restock shelves",
            "type" to "tasklist", "classificationType" to "tasks", "author" to Helper.getUserUid(RuntimeEnvironment.getApplication()),
            "organization" to Session.ORG, "createdAt" to now, "deadline" to now + 3 * 3_600_000L))
        // Idle before the hub is built, so the write is settled before any screen reads it.
        Session.idle()
        val hub = Robolectric.buildActivity(TodoMainActivity::class.java).setup().get()
        hub.findViewById<View>(AppResources.id.sentTodoBtn).tap()
        val sent = Robolectric.buildActivity(SentTodoActivity::class.java, shadowOf(hub).nextStartedActivity).setup().get()
        Session.idle()
        // These ids come from the SDK's AppResources, not the app's imported one; child 0 is the
        // first row laid out.
        val row = sent.findViewById<RecyclerView>(com.renrirel.knownuggetssdk.AppResources.id.rvFeed).getChildAt(0)
        // The card colour, read as the default of its colour state list, must equal the due-soon
        // colour.
        assertEquals(Color.parseColor("#F5A623"), row.findViewById<CardView>(com.renrirel.knownuggetssdk.AppResources.id.cvItem).cardBackgroundColor.defaultColor)
    }
}
