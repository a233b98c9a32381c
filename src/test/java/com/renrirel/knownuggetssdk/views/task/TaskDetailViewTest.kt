package com.renrirel.knownuggetssdk.views.task

import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.RemoteMessage
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.activities.nugget.NuggetActivity
import com.renrirel.knownuggets.service.activities.task.TaskRemarkAddActivity
import com.renrirel.knownuggets.service.firebaseService.NotificationService
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggets.service.tap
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Job 27: a task list shared with the user, opened from its push notification: its "+" menu and its remark screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class TaskDetailViewTest {
    private val menu = listOf("Add image", "Add remark", "Add labor")

    @Test
    fun theMenuShowsItsRowsOnlyOncePlusIsTappedBesideOneComplete() {
        val list = openSharedList()
        val window = list.window.decorView
        // Idle: Start and one Complete; the menu's rows wait for "+".
        assertEquals(listOf("Start", "Complete"), texts(list.findViewById(AppResources.id.llBtn)))
        assertTrue(texts(window).none { it in menu })
        val fabs = listOf(AppResources.id.fabAddImage, AppResources.id.fabAddRemark, AppResources.id.fabAddLabor).map { list.findViewById<View>(it) }
        assertTrue(fabs.none { it.isShown })
        list.findViewById<View>(AppResources.id.fabMain).tap()
        assertTrue(texts(window).containsAll(menu))
        assertTrue(fabs.all { it.isShown })
        // "+" again folds them away.
        list.findViewById<View>(AppResources.id.fabMain).tap()
        assertTrue(texts(window).none { it in menu })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // the bar's back arrow read as drawn
    fun aRemarkAddedFromThePlusMenuIsSaved() {
        val list = openSharedList()
        // The remark screen names itself in the org's bar, its arrow readable there, and leaves by it.
        MainScreen.barAndBack(addRemark(list), "Add remark")

        val remark = addRemark(list)
        assertEquals("Save", remark.findViewById<TextView>(AppResources.id.tvSave).text.toString())
        val field = remark.findViewById<EditText>(AppResources.id.etRemark)
        assertEquals("Remarks", field.hint.toString())
        field.setText("Shelves half stocked")
        remark.findViewById<View>(AppResources.id.tvSave).tap()
        Session.idle()
        assertTrue(remark.isFinishing)
        assertEquals("Remark added", ShadowToast.getTextOfLatestToast())
        val saved = FeedData.read(db, "taskProgress/L1/${Helper.getUserUid()}/0/historyRemarks") as Map<*, *>
        assertEquals("Shelves half stocked", (saved.values.single() as Map<*, *>)["remarks"])
        assertTrue(texts(list.window.decorView).contains("Remarks (1)"))
    }

    @Test
    fun aRemarkWithTwoPhotosIsListedUnderRemarks() {
        // A co-worker's remark on the first task, with two photos, as the remark screen stores it.
        val list = openSharedList { db ->
            FeedData.org(db).child("taskProgress/L1/${Helper.getUserUid()}/0/historyRemarks/r1").setValue(mapOf(
                "remarks" to "Fridge door photos", "createdAt" to System.currentTimeMillis(),
                "images" to listOf("https://example.com/a.jpg", "https://example.com/b.jpg")))
        }
        val rows = list.findViewById<androidx.recyclerview.widget.RecyclerView>(AppResources.id.rvRemarks)
        Session.idle()
        assertTrue(texts(list.window.decorView).contains("Remarks (1)"))
        val row = rows.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(texts(row).contains("Fridge door photos"))
        assertTrue(row.findViewById<View>(AppResources.id.ivRemarkImage).isShown)
        assertFalse(list.isFinishing)
    }

    @Test
    fun aListOpenedAgainAfterItsFirstTaskIsDoneOffersTheTaskLeft() {
        // Tasks that carry their own content; the first has a photo, as the list's image upload stores it.
        val list = openSharedList(tasks = "complexTasks" to listOf(mapOf("title" to "Stock the shelves"), mapOf("title" to "Check the fridges"))) { db ->
            FeedData.org(db).child("taskProgress/L1/${Helper.getUserUid()}/0/images").push().setValue(mapOf("bucket" to "acme.local",
                "contentType" to "image/jpeg", "size" to 2048, "url" to "https://example.com/shelves.jpg", "createdAt" to System.currentTimeMillis()))
        }
        assertTrue(texts(list.window.decorView).contains("Images (1)"))
        complete(list)
        // The next task takes the title and the images tab, ready to start.
        assertEquals("Check the fridges", list.findViewById<TextView>(AppResources.id.tvTaskTitle).text.toString())
        assertTrue(texts(list.window.decorView).contains("Images (0)"))
        assertEquals(listOf("Start", "Complete"), texts(list.findViewById(AppResources.id.llBtn)))
        screen.pause().stop().destroy()
        // Opened again from its push, it stays open on the task left.
        val again = openFromPush("Check the fridges")
        assertEquals(listOf("Start", "Complete"), texts(again.findViewById(AppResources.id.llBtn)))
    }

    private lateinit var db: FirebaseDatabase
    private lateinit var screen: ActivityController<NuggetActivity>

    /**
     * A dark-coloured construction org; Ada shares her opening checklist (two tasks, a labour category) with the user, whose
     * phone gets the push; its tap opens the main screen, which opens the list.
     */
    private fun openSharedList(tasks: Pair<String, Any> = "tasks" to listOf("Stock the shelves", "Check the fridges"),
                               seed: (FirebaseDatabase) -> Unit = {}): NuggetActivity {
        db = MainScreen.signInWithOrg()
        seed(db)
        FeedData.org(db).child("details").updateChildren(mapOf("color" to "0B6E4F", "organizationType" to "Construction"))
        FeedData.nugget(db, "L1", "Opening checklist", type = "tasklist", classification = "tasklist",
            extra = mapOf("published" to true, "labourCategory" to "Shelving",
                "payload" to mapOf(tasks)))
        val sender = mapOf("phone" to "+${Session.PHONE}", "organization" to Session.ORG, "projectId" to "prod")
        Robolectric.buildService(NotificationService::class.java).create().get().onMessageReceived(RemoteMessage.Builder("sender@fcm")
            .setData(sender + mapOf("type" to "new_task_shared", "nuggetId" to "L1", "authorId" to FeedData.AUTHOR,
                "classificationType" to "tasklist", "title" to "New task list", "body" to "Opening checklist")).build())
        Session.idle()
        return openFromPush("Stock the shelves")
    }

    /** The push's tap: the main screen it opens, which opens the list, showing the task [first]. */
    private fun openFromPush(first: String): NuggetActivity {
        val app = RuntimeEnvironment.getApplication()
        val pushed = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(pushed.contentIntent).savedIntent).setup().get()
        Session.idle()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(NuggetActivity::class.java.name, started.component!!.className)
        screen = Robolectric.buildActivity(NuggetActivity::class.java, started).setup()
        Session.idle()
        val list = screen.get()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        Session.idle()
        assertTrue(texts(list.window.decorView).contains(first))
        assertFalse(list.isFinishing)
        return list
    }

    /** Complete, then Yes: the task shown is done. */
    private fun complete(list: NuggetActivity) {
        list.findViewById<View>(AppResources.id.bComplete).tap()
        Session.idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).tap()
        Session.idle()
    }

    /** "+", then Add remark: the remark screen it opens. */
    private fun addRemark(list: NuggetActivity): TaskRemarkAddActivity {
        list.findViewById<View>(AppResources.id.fabMain).tap()
        Session.idle()
        list.findViewById<View>(AppResources.id.tvAddRemarkLabel).tap()
        return MainScreen.start(shadowOf(list).nextStartedActivity)
    }
}
