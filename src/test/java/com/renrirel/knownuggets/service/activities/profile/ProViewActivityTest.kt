package com.renrirel.knownuggets.service.activities.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggets.service.AppResources
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.fragments.profile.EditProfileFragment
import com.renrirel.knownuggetssdk.Helper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Job 73: my profile, opened from the drawer header, edited when the org allows it. */
@RunWith(RobolectricTestRunner::class)
class ProViewActivityTest {

    @get:Rule val storage = TemporaryFolder()

    private val storageDir: String? = System.getProperty("knownuggets.storage.dir")

    @After fun readOnlyAgain() {
        ProViewActivity.ALLOWPROFILEEDIT = false
        if (storageDir == null) System.clearProperty("knownuggets.storage.dir")
        else System.setProperty("knownuggets.storage.dir", storageDir)
    }

    private fun signInWithProfile(phone: String = "+15550100199"): FirebaseDatabase {
        val db = Session.signIn()
        db.reference.child("clientOrganizations/org1/users/" + uid()).setValue(mapOf(
            "firstName" to "Ana", "lastName" to "Silva", "phone" to phone, "email" to "ana@example.com",
            "designation" to "Nurse", "department" to "Ward 3", "avatar" to "", "organization" to "org1"))
        return db
    }

    private fun uid() = Helper.getUserUid(RuntimeEnvironment.getApplication())

    private fun open(): ProViewActivity {
        val activity = Robolectric.buildActivity(ProViewActivity::class.java).setup().get()
        Session.idle()
        return activity
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun showsMyProfileAndSavesAnEdit() {
        val db = signInWithProfile()
        ProViewActivity.ALLOWPROFILEEDIT = true
        val activity = open()
        assertEquals("Ana Silva", text(activity, AppResources.id.Name))
        assertEquals("+15550100199", text(activity, AppResources.id.contact))
        assertEquals("Nurse", text(activity, AppResources.id.Destination))

        activity.findViewById<View>(AppResources.id.EditProfile).performClick()
        Session.idle()
        val editor = activity.supportFragmentManager.findFragmentByTag("dialog") as EditProfileFragment
        val root = editor.requireView()
        assertEquals("Ana", root.findViewById<EditText>(AppResources.id.edit_firstName).text.toString())
        root.findViewById<EditText>(AppResources.id.edit_firstName).setText("Ana Maria")
        root.findViewById<TextView>(AppResources.id.designationEt).text = "Head nurse"
        root.findViewById<View>(AppResources.id.update).performClick()
        Session.idle()

        assertEquals("Ana Maria", value(db, "firstName"))
        assertEquals("Head nurse", value(db, "designation"))
        assertEquals("ana@example.com", value(db, "email"))
        // The editor closes and the screen reads the saved profile again.
        assertTrue(editor.isRemoving || !editor.isAdded)
        assertEquals("Ana Maria Silva", text(activity, AppResources.id.Name))
        assertEquals("Head nurse", text(activity, AppResources.id.Destination))
    }

    @Test
    fun aCroppedPictureBecomesMyAvatar() {
        System.setProperty("knownuggets.storage.dir", storage.root.absolutePath)
        val db = signInWithProfile()
        ProViewActivity.ALLOWPROFILEEDIT = true
        val activity = open()
        val picture = File(storage.root, "cropped.jpg")
        picture.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }

        // What the crop screen hands back (request code 6709).
        org.robolectric.Shadows.shadowOf(activity).callOnActivityResult(6709, Activity.RESULT_OK,
            Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picture)))
        waitFor { value(db, "avatar") != "" }

        // The avatar is stored as {bucket}/{org}/{uid}/avatar<time>.jpg and the profile points at it.
        val stored = File(Uri.parse(value(db, "avatar")).path!!)
        assertTrue(stored.path, stored.path.startsWith(storage.root.path + "/acme.local/org1/" + uid() + "/avatar"))
        assertTrue(stored.name.endsWith(".jpg") && stored.length() > 0)
    }

    @Test
    fun readOnlyProfileAndEmailInsteadOfAnEmptyPhone() {
        signInWithProfile(phone = "")
        val activity = open()
        assertEquals("ana@example.com", text(activity, AppResources.id.contact))
        val edit = activity.findViewById<View>(AppResources.id.EditProfile)
        assertEquals(View.GONE, edit.visibility)
        edit.performClick()
        Session.idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("dialog"))
    }

    @Test
    fun anEmptyFirstNameIsNotSaved() {
        val db = signInWithProfile()
        ProViewActivity.ALLOWPROFILEEDIT = true
        val activity = open()
        activity.findViewById<View>(AppResources.id.EditProfile).performClick()
        Session.idle()
        val editor = activity.supportFragmentManager.findFragmentByTag("dialog") as EditProfileFragment
        editor.requireView().findViewById<EditText>(AppResources.id.edit_firstName).setText("  ")
        editor.requireView().findViewById<View>(AppResources.id.update).performClick()
        Session.idle()
        assertEquals(activity.getString(AppResources.string.err_fname_required), ShadowToast.getTextOfLatestToast())
        assertEquals("Ana", value(db, "firstName"))
        assertTrue(editor.isAdded)
    }

    private fun value(db: FirebaseDatabase, field: String): String? =
        read(db.reference.child("clientOrganizations/org1/users/" + uid() + "/" + field)) as String?

    private fun read(ref: DatabaseReference): Any? {
        var value: Any? = null
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
            override fun onCancelled(error: DatabaseError) {}
        })
        Session.idle()
        return value
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            Session.idle()
        }
    }
}
