package com.renrirel.knownuggetssdk.views.task

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.RemoteMessage
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.activities.nugget.NuggetActivity
import com.renrirel.knownuggets.service.activities.task.TaskRemarkAddActivity
import com.renrirel.knownuggets.service.firebaseService.NotificationService
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggets.service.shownRow
import com.renrirel.knownuggets.service.tap
import com.renrirel.knownuggets.service.tapRow
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.imageAnnotation.ImageAnnotationActivity
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.texts
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.waitFor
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

/** A task list shared with the user, opened from its push notification: its "+" menu and its remark screen. */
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

    @Test
    fun aTurnedListMovesOnToItsNextTaskWhenOneIsCompleted() {
        openSharedList()
        // Turned, the screen is made anew from the state it saved.
        val list = screen.recreate().get()
        Session.idle()
        assertEquals("Stock the shelves", list.findViewById<TextView>(AppResources.id.tvTaskTitle).text.toString())
        complete(list)
        assertEquals("Check the fridges", list.findViewById<TextView>(AppResources.id.tvTaskTitle).text.toString())
        assertFalse(list.isFinishing)
    }

    @Test
    fun photosAttachedToARemarkAreAllSentAfterThePhoneReclaimedItsScreen() {
        val list = openSharedList(type = "tasklist_shared")
        // On a list shared as one, "+" opens the remark screen itself.
        list.findViewById<View>(AppResources.id.fabMain).tap()
        val opened = shadowOf(list).nextStartedActivity
        assertEquals(TaskRemarkAddActivity::class.java.name, opened.component!!.className)
        var remarkScreen = Robolectric.buildActivity(TaskRemarkAddActivity::class.java, opened).setup()
        var remark = remarkScreen.get()
        Session.idle()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
        // A photo picked from the gallery...
        val picked = Uri.parse("content://media/external/images/media/7")
        shadowOf(app.contentResolver).registerInputStreamSupplier(picked) { java.io.ByteArrayInputStream(jpeg()) }
        val gallery = attach(remark, 0)
        shadowOf(remark).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(picked))
        // ...and one taken with the camera, left as taken on the marking screen.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val camera = attach(remark, 1)
        val shot = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        val roots = mapOf("files" to remark.filesDir, "cache" to remark.cacheDir,
            "external_files" to remark.getExternalFilesDir(null), "external_cache" to remark.externalCacheDir)
        java.io.File(roots.getValue(shot.pathSegments[0]), shot.pathSegments.drop(1).joinToString("/")).writeBytes(jpeg())
        shadowOf(remark).receiveResult(camera, Activity.RESULT_OK, null)
        val marking = shadowOf(remark).nextStartedActivityForResult.intent
        val editor = Robolectric.buildActivity(ImageAnnotationActivity::class.java, marking).setup().get()
        editor.onBackPressed()
        shadowOf(remark).receiveResult(marking, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        val thumbnails = remark.findViewById<RecyclerView>(AppResources.id.rvImages)
        assertEquals(2, thumbnails.adapter!!.itemCount)
        thumbnails.shownRow(1)
        // Away, the phone reclaims the screen; its saved state crosses to the new one in a parcel.
        val state = Bundle()
        remarkScreen.pause().stop().saveInstanceState(state).destroy()
        val parcel = Parcel.obtain()
        state.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        remarkScreen = Robolectric.buildActivity(TaskRemarkAddActivity::class.java, opened).setup(Bundle.CREATOR.createFromParcel(parcel))
        remark = remarkScreen.get()
        Session.idle()
        assertEquals(2, remark.findViewById<RecyclerView>(AppResources.id.rvImages).adapter!!.itemCount)
        remark.findViewById<EditText>(AppResources.id.etRemark).setText("Fridge door photos")
        remark.findViewById<View>(AppResources.id.tvSave).tap()
        val saved = { FeedData.read(db, "sharedTaskProgress/L1/0/historyRemarks") as Map<*, *>? }
        assertTrue(waitFor({ saved() != null }, 8000))
        assertEquals(2, ((saved()!!.values.single() as Map<*, *>)["images"] as List<*>).size)
        // The roots FileProvider read are this test's folders; the next test has its own.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    private lateinit var db: FirebaseDatabase
    private lateinit var screen: ActivityController<NuggetActivity>

    /**
     * A dark-coloured construction org; Ada shares her opening checklist (two tasks, a labour category) with the user, whose
     * phone gets the push; its tap opens the main screen, which opens the list.
     */
    private fun openSharedList(type: String = "tasklist", tasks: Pair<String, Any> = "tasks" to listOf("Stock the shelves", "Check the fridges"),
                               seed: (FirebaseDatabase) -> Unit = {}): NuggetActivity {
        db = MainScreen.signInWithOrg()
        seed(db)
        FeedData.org(db).child("details").updateChildren(mapOf("color" to "0B6E4F", "organizationType" to "Construction"))
        FeedData.nugget(db, "L1", "Opening checklist", type = type, classification = "tasklist",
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

    /** The remark screen's attachment, then the picker's choice [which]: what it starts for its result. */
    private fun attach(remark: TaskRemarkAddActivity, which: Int): Intent {
        remark.findViewById<View>(AppResources.id.llAttachment).tap()
        Session.idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.tapRow(which)
        Session.idle()
        return shadowOf(remark).nextStartedActivityForResult.intent
    }

    /** A small photo, as a camera or a gallery stores one. */
    private fun jpeg(): ByteArray = java.io.ByteArrayOutputStream().also {
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(200, 150, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", it)
    }.toByteArray()

    /** "+", then Add remark: the remark screen it opens. */
    private fun addRemark(list: NuggetActivity): TaskRemarkAddActivity {
        list.findViewById<View>(AppResources.id.fabMain).tap()
        Session.idle()
        list.findViewById<View>(AppResources.id.tvAddRemarkLabel).tap()
        return MainScreen.start(shadowOf(list).nextStartedActivity)
    }
}
