package com.renrirel.knownuggets.service.activities.task

import com.renrirel.knownuggets.service.tap
import com.renrirel.knownuggets.service.box
import com.renrirel.knownuggets.service.tapRow
import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.activities.share.ShareActivity
import com.renrirel.knownuggetssdk.activities.taskdetailnew.TaskDetailNewActivity
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.Helper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Create a task from the main screen's "+" menu; the task nugget is written and the app's share screen assigns it and opens the task. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class TaskActivityTest {

    @Test
    fun aSentTaskIsAssignedAndOpensAsATaskWhoseShareIsConfirmed() {
        val db = MainScreen.signInWithOrg()
        val org = db.reference.child("clientOrganizations/${Session.ORG}")
        org.child("users/u2").setValue(mapOf("firstName" to "Bea", "lastName" to "Cruz", "isActive" to true))
        val activity = openNewTask()
        // The bar names the screen and holds Send; each field's label reads beside it; no photo, so no photo to clear.
        val bar = activity.findViewById<View>(AppResources.id.toolbar)
        assertEquals(listOf("New task", "Send"), com.renrirel.knownuggetssdk.views.chat.ChatTestData.texts(bar))
        val labels = linkedMapOf(AppResources.id.tvTaskId to AppResources.id.etTaskId, AppResources.id.tvTitleLabel to AppResources.id.etTitle,
            AppResources.id.tvSelectPlannedStartDateLabel to AppResources.id.tvSelectPlannedStartDate,
            AppResources.id.tvSelectDueDateLabel to AppResources.id.tvSelectDueDate)
        assertEquals(listOf("Task ID", "Title", "Planned start", "Due on"), labels.keys.map { activity.findViewById<TextView>(it).text.toString() })
        for ((label, field) in labels.map { (l, f) -> box(activity.findViewById(l)) to box(activity.findViewById(f)) })
            assertTrue(label.right <= field.left && label.centerY() in field.top..field.bottom)
        assertFalse(activity.findViewById<View>(AppResources.id.ivRemove).isShown)

        // Sent without a title, the task is not created: the screen asks for one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        activity.findViewById<View>(AppResources.id.tvSend).tap()
        Session.idle()
        assertEquals("Title required", ShadowDialog.getLatestDialog().findViewById<TextView>(AppResources.id.tvTitle).text.toString())
        ShadowDialog.getLatestDialog().findViewById<View>(AppResources.id.tvOk).tap()
        assertFalse(org.child("nuggets/tasks").get().result.exists())

        activity.findViewById<EditText>(AppResources.id.etTitle).setText("Clean the fryer")
        activity.findViewById<EditText>(AppResources.id.etDescription).setText("Before closing")
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        activity.findViewById<View>(AppResources.id.tvSend).tap()
        Session.idle()

        // The app's share screen assigns the task to a user found by search; the backend puts it in her to-do list.
        val share = MainScreen.start<ShareActivity>(shadowOf(activity).nextStartedActivity)
        MainScreen.shareWithFound(share, "bea")
        val task = org.child("nuggets/tasks").get().result.children.single()
        assertEquals(listOf("Clean the fryer", "Before closing", Helper.getUserUid()),
            listOf("name", "notes", "author").map { task.child(it).value })
        assertEquals("tasks", org.child("userFeed/u2/tasks/${task.key}/classificationType").get().result.value)
        assertEquals(share.getString(AppResources.string.task_create_msg),
            ShadowToast.getLatestToast().view!!.findViewById<TextView>(AppResources.id.tvMessage).text.toString())

        // The task opens; shared again from its menu with her, now a recent contact, the share is confirmed.
        val detail = Robolectric.buildActivity(TaskDetailNewActivity::class.java, shadowOf(share).nextStartedActivity).setup().get()
        Session.idle()
        assertTrue(com.renrirel.knownuggetssdk.views.chat.ChatTestData.texts(detail.window.decorView).contains("Clean the fryer"))
        detail.findViewById<View>(AppResources.id.ivMore).tap()
        Session.idle()
        ShadowDialog.getLatestDialog().findViewById<View>(AppResources.id.llShare).tap()
        val again = Robolectric.buildActivity(com.renrirel.knownuggetssdk.activities.ShareActivity::class.java,
            shadowOf(detail).nextStartedActivity).setup().get()
        Session.idle()
        val list = findRecycler(again.findViewById(AppResources.id.vpShare))!!
        Session.idle()
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(AppResources.id.userListRow).tap()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        again.findViewById<View>(AppResources.id.tvSend).tap()
        Session.idle()
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals(again.getString(AppResources.string.success), confirm.findViewById<TextView>(AppResources.id.tvTitle).text.toString())
        assertEquals("Content shared successfully", confirm.findViewById<TextView>(AppResources.id.tvMessage).text.toString())
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // image files decoded as a phone does
    fun aTaskSentAfterTheCameraWasClosedWithoutAShotIsCreatedAndShared() {
        MainScreen.signInWithOrg()
        val activity = openNewTask()
        // The phone has a camera app, and the user lets the app use the camera and storage.
        val app = RuntimeEnvironment.getApplication()
        val camera = ComponentName("com.android.camera", "Camera")
        shadowOf(app.packageManager).run {
            addActivityIfNotPresent(camera)
            addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Each Robolectric test has its own files folder, while FileProvider keeps the roots it read in an earlier test.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        activity.findViewById<EditText>(AppResources.id.etTitle).setText("Clean the fryer")
        activity.findViewById<EditText>(AppResources.id.etDescription).setText("Before closing")

        // "Take photo" opens the camera, which the user closes without a shot.
        val shot = attach(activity, 0)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.action)
        shadowOf(activity).receiveResult(shot, Activity.RESULT_CANCELED, null)
        Session.idle()
        assertTrue(activity.findViewById<View>(AppResources.id.llAttachment).isShown)

        // Sent, the task is created without a photo and the share screen opens for it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        activity.findViewById<View>(AppResources.id.tvSend).tap()
        Session.idle()
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue(started.toString(), ShareActivity::class.java.name in started)
    }

    @Test
    fun aPhotoRemovedFromTheNewTaskCanBeReplaced() {
        MainScreen.signInWithOrg()
        val activity = openNewTask()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        // A photo picked from the gallery shows in place of the attach row.
        val gallery = attach(activity, 1)
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")))
        Session.idle()
        assertTrue(activity.findViewById<View>(AppResources.id.ivThumbnail).isShown)
        assertFalse(activity.findViewById<View>(AppResources.id.llAttachment).isShown)

        // Removed, the photo gives way to the attach row again, which offers the picker anew.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        activity.findViewById<View>(AppResources.id.ivRemove).tap()
        Session.idle()
        assertFalse(activity.findViewById<View>(AppResources.id.ivThumbnail).isShown)
        val picker = ShadowDialog.getLatestDialog()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        activity.findViewById<View>(AppResources.id.llAttachment).tap()
        Session.idle()
        assertTrue(ShadowDialog.getLatestDialog() !== picker && ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aTaskWithAPhotoPickedFromDownloadsIsCreatedAndShared() {
        MainScreen.signInWithOrg()
        val activity = openNewTask()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The phone's Downloads, whose current pickers name a file by "raw:" and its path.
        val downloads = ComponentName("com.android.providers.downloads", "DownloadStorageProvider")
        shadowOf(app.packageManager).run {
            addOrUpdateProvider(android.content.pm.ProviderInfo().apply { authority = "com.android.providers.downloads.documents"
                packageName = downloads.packageName; name = downloads.className })
            addIntentFilterForProvider(downloads, IntentFilter(android.provider.DocumentsContract.PROVIDER_INTERFACE))
        }
        val photo = java.io.File(app.filesDir, "receipt.jpg").apply { writeBytes(com.renrirel.knownuggets.service.PhoneCamera.picture()) }
        activity.findViewById<EditText>(AppResources.id.etTitle).setText("Clean the fryer")

        val gallery = attach(activity, 1)
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(android.provider.DocumentsContract
            .buildDocumentUri("com.android.providers.downloads.documents", "raw:" + photo.path)))
        Session.idle()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        activity.findViewById<View>(AppResources.id.tvSend).tap()
        // The photo is read and sent with the task, whose share screen opens.
        assertTrue(com.renrirel.knownuggetssdk.views.chat.ChatTestData.waitFor({ generateSequence { shadowOf(activity).nextStartedActivity }
            .any { it.component?.className == ShareActivity::class.java.name } }, 10_000))
    }

    /** The main screen's "+", then New task: the screen it opens. */
    private fun openNewTask(): TaskActivity {
        val main = MainScreen.open()
        main.findViewById<View>(com.renrirel.knownuggets.service.AppResources.id.fabPlus).tap()
        Session.idle()
        main.findViewById<View>(com.renrirel.knownuggets.service.AppResources.id.fabNewTask).tap()
        val activity = Robolectric.buildActivity(TaskActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        Session.idle()
        return activity
    }

    /** The attach row, then the picker's row [which]: what the screen starts for its result. */
    private fun attach(activity: TaskActivity, which: Int): Intent {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        activity.findViewById<View>(AppResources.id.llAttachment).tap()
        Session.idle()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.tapRow(which)
        Session.idle()
        return shadowOf(activity).nextStartedActivityForResult.intent
    }

    private fun findRecycler(view: View): androidx.recyclerview.widget.RecyclerView? {
        if (view is androidx.recyclerview.widget.RecyclerView) return view
        if (view is android.view.ViewGroup) for (i in 0 until view.childCount) findRecycler(view.getChildAt(i))?.let { return it }
        return null
    }
}
