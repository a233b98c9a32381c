/*
 * Tests ProViewActivity as reached from the drawer header of MainActivity. signInWithProfile seeds
 * an org with allowProfileEdit on or off, together with the user's record. open() builds the main
 * screen, taps the header and starts the profile from the intent it fired; it keeps the main
 * controller for later header checks. value and read fetch one user field through a single-value
 * listener followed by an idle. waitFor polls in real time for work done off the looper.
 */
package com.renrirel.knownuggets.service.activities.profile

import com.renrirel.knownuggets.service.box
import com.renrirel.knownuggets.service.tap
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggets.service.AppResources
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.fragments.profile.EditProfileFragment
import com.renrirel.knownuggetssdk.Helper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

/** My profile, opened from the drawer header, edited when the org allows it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ProViewActivityTest {

    /**
     * A fresh folder for each test, deleted afterwards; the avatar test uses it as the storage
     * root.
     */
    @get:Rule val storage = TemporaryFolder()

    /**
     * Read when the test instance is built, before any test sets the property, so readOnlyAgain
     * can restore it, or clear it if it was unset.
     */
    private val storageDir: String? = System.getProperty("knownuggets.storage.dir")

    @After fun readOnlyAgain() {
        // This flag lives on ProViewActivity rather than on one screen, so without this reset it
        // would carry into the next test.
        ProViewActivity.ALLOWPROFILEEDIT = false
        if (storageDir == null) System.clearProperty("knownuggets.storage.dir")
        else System.setProperty("knownuggets.storage.dir", storageDir)
    }

    /** Signs in to an org that allows profile edits or not ([editable]), with my profile. */
    private fun signInWithProfile(phone: String = "+15550100199", editable: Boolean = true): FirebaseDatabase =
        MainScreen.signInWithOrg(MainScreen.defaultPreferences + ("allowProfileEdit" to editable), user = mapOf(
            "phone" to phone, "email" to "ana@example.com", "designation" to "Nurse", "department" to "Ward 3", "avatar" to ""))

    /**
     * The signed-in user's uid, which keys the user's record under clientOrganizations/org1/users.
     */
    private fun uid() = Helper.getUserUid(RuntimeEnvironment.getApplication())

    /**
     * Set only by open(); header() fails if open() has not run.
     */
    private lateinit var main: ActivityController<MainActivity>

    /** The main screen's drawer header opens my profile. */
    private fun open(): ProViewActivity {
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        Session.idle()
        MainScreen.openDrawer(main.get())
        header().findViewById<View>(AppResources.id.header).tap()
        // The profile screen is started from the intent that the header tap fired on the main
        // screen.
        return MainScreen.start(shadowOf(main.get()).nextStartedActivity)
    }

    private fun header() = main.get().findViewById<NavigationView>(AppResources.id.nav_view).getHeaderView(0)

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    @Test
    fun showsMyProfileAndSavesAnEdit() {
        val db = signInWithProfile()
        val activity = open()
        assertEquals("Ana Silva", text(activity, AppResources.id.Name))
        assertEquals("+15550100199", text(activity, AppResources.id.contact))
        assertEquals("Nurse", text(activity, AppResources.id.Destination))

        activity.findViewById<View>(AppResources.id.EditProfile).tap()
        Session.idle()
        val editor = activity.supportFragmentManager.findFragmentByTag("dialog") as EditProfileFragment
        val root = editor.requireView()
        // The editor fills the screen under its bar, which holds the back arrow, my name and Save.
        val bar = box(root.findViewById(AppResources.id.toolbar))
        // The bar sits at the top-left corner and is as wide as the window's decor view.
        assertEquals(listOf(0, 0, activity.window.decorView.width), listOf(bar.top, bar.left, bar.width()))
        for (id in listOf(AppResources.id.backButton, AppResources.id.tvEditProTitle, AppResources.id.update))
            assertTrue(root.findViewById<View>(id).isShown && bar.contains(box(root.findViewById(id))))
        assertEquals(listOf("Ana Silva", "Save"), listOf(AppResources.id.tvEditProTitle, AppResources.id.update).map { text(root, it) })
        // Each name field stands in one row with its pencil, which shows one picture, and says what it holds.
        val first = root.findViewById<EditText>(AppResources.id.edit_firstName)
        for ((field, pencil) in listOf(first to root.findViewById<ImageView>(AppResources.id.pencilFnameIV),
                root.findViewById<EditText>(AppResources.id.edit_LastName) to root.findViewById<ImageView>(AppResources.id.pencilLNameIv))) {
            // The field's vertical centre lies within the pencil's height, and the pencil starts
            // at or after the field's right edge.
            assertTrue(box(field).centerY() in box(pencil).top..box(pencil).bottom && box(pencil).left >= box(field).right)
            // The pencil's picture comes from its background; it has no drawable of its own.
            assertTrue(pencil.drawable == null && pencil.background != null)
        }
        assertEquals(listOf("First name", "Last name"), listOf(first, root.findViewById<EditText>(AppResources.id.edit_LastName)).map { it.hint.toString() })
        assertEquals("Ana", first.text.toString())
        // The first name's pencil empties the field to retype.
        root.findViewById<View>(AppResources.id.pencilFnameIV).tap()
        assertEquals("", first.text.toString())
        first.setText("Ana Maria")
        root.findViewById<TextView>(AppResources.id.designationEt).text = "Head nurse"
        root.findViewById<View>(AppResources.id.update).tap()
        Session.idle()

        assertEquals("Ana Maria", value(db, "firstName"))
        assertEquals("Head nurse", value(db, "designation"))
        // The email was not edited, so it must still be there after Save.
        assertEquals("ana@example.com", value(db, "email"))
        // The editor closes and the screen reads the saved profile again.
        assertTrue(editor.isRemoving || !editor.isAdded)
        assertEquals("Ana Maria Silva", text(activity, AppResources.id.Name))
        assertEquals("Head nurse", text(activity, AppResources.id.Destination))
        // Back on the main screen, the drawer header shows the saved name.
        main.pause().resume()
        assertEquals("Ana Maria Silva", header().findViewById<TextView>(AppResources.id.userName).text.toString())
    }

    @Test
    fun aCroppedPictureBecomesMyAvatar() {
        // Set before sign-in so that files stored during the test land in the temporary folder.
        System.setProperty("knownuggets.storage.dir", storage.root.absolutePath)
        val db = signInWithProfile()
        val activity = open()
        val picture = File(storage.root, "cropped.jpg")
        picture.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }

        // What the crop screen hands back (request code 6709).
        shadowOf(activity).callOnActivityResult(6709, Activity.RESULT_OK,
            Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picture)))
        // The test polls in real time until the profile's avatar field is no longer empty.
        waitFor { value(db, "avatar") != "" }

        // The avatar is stored as {bucket}/{org}/{uid}/avatar<time>.jpg and the profile points at it.
        val stored = File(Uri.parse(value(db, "avatar")).path!!)
        assertTrue(stored.path, stored.path.startsWith(storage.root.path + "/acme.local/org1/" + uid() + "/avatar"))
        assertTrue(stored.name.endsWith(".jpg") && stored.length() > 0)
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the bar's back arrow read as drawn
    fun readOnlyProfileAndEmailInsteadOfAnEmptyPhone() {
        signInWithProfile(phone = "", editable = false)
        val activity = open()
        // With no phone on record, the contact line shows the email.
        assertEquals("ana@example.com", text(activity, AppResources.id.contact))
        // No Edit to tap: the org does not allow profile edits.
        assertEquals(View.GONE, activity.findViewById<View>(AppResources.id.EditProfile).visibility)
        MainScreen.barAndBack(activity, "Profile")
    }

    @Test
    fun anEmptyFirstNameIsNotSaved() {
        val db = signInWithProfile()
        val activity = open()
        activity.findViewById<View>(AppResources.id.EditProfile).tap()
        Session.idle()
        val editor = activity.supportFragmentManager.findFragmentByTag("dialog") as EditProfileFragment
        // Only spaces: the first name counts as empty and is refused.
        editor.requireView().findViewById<EditText>(AppResources.id.edit_firstName).setText("  ")
        editor.requireView().findViewById<View>(AppResources.id.update).tap()
        Session.idle()
        assertEquals(activity.getString(AppResources.string.err_fname_required), ShadowToast.getTextOfLatestToast())
        assertEquals("Ana", value(db, "firstName"))
        // The editor stays open so the entry can be corrected.
        assertTrue(editor.isAdded)
    }

    /**
     * Casts the value read to String?; a field holding another type throws ClassCastException, and
     * a missing field gives null.
     */
    private fun value(db: FirebaseDatabase, field: String): String? =
        read(db.reference.child("clientOrganizations/org1/users/" + uid() + "/" + field)) as String?

    private fun read(ref: DatabaseReference): Any? {
        // Stays null if the listener has not fired by the end of the idle, or if the read is
        // cancelled.
        var value: Any? = null
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
            override fun onCancelled(error: DatabaseError) {}
        })
        Session.idle()
        return value
    }

    /**
     * Polls for up to 10 seconds of real time and idles the looper between tries; on timeout it
     * returns without failing, and the next assertion decides.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            Session.idle()
        }
    }
}
