/*
 * Signs in to two orgs, cancels the drawer's sign-out dialog, then accepts the one from the
 * Settings row. seedDevice writes the device's fcm token both at deviceIds/<uid> and under the
 * org's deviceIds, and device reads a path back through the database's get, letting the listener
 * run in Session.idle. After Yes the test expects all four token entries gone, both Firebase apps
 * signed out, AccountPrefs emptied, and the auth entry screen started for a new sign-in.
 */
package com.renrirel.knownuggets.service.activities.settings

import com.renrirel.knownuggets.service.tapRow
import com.renrirel.knownuggets.service.tap
import android.widget.ListView
import android.widget.TextView
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.renrirel.knownuggets.service.AppResources
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.activities.onBoarding.light.AuthEntryActivity
import com.renrirel.knownuggets.service.utils.AccountPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Sign out, from the drawer or from Settings, asks first: Cancel keeps the user signed in; Yes lets every org of the
 * phone let go of the device, then sign-in starts again.
 */
@RunWith(RobolectricTestRunner::class)
class SignOutTest {

    private fun seedDevice(database: FirebaseDatabase, org: String) {
        database.reference.child("deviceIds").child(MainScreen.UID).child("fcm").setValue("fcm-token")
        database.reference.child("clientOrganizations").child(org).child("deviceIds").child(MainScreen.UID)
            .child("fcm").setValue("fcm-token")
    }

    private fun device(database: FirebaseDatabase, path: String): Any? {
        // The placeholder stays if the read never succeeds, so a failed read cannot pass as a null
        // value.
        var value: Any? = "unread"
        // get is asynchronous; its listener runs during the idle below.
        database.reference.child(path).get().addOnSuccessListener { value = it.value }
        Session.idle()
        return value
    }

    @Test
    fun signOutReleasesTheDeviceInEveryOrgOfThePhoneAndReturnsToSignIn() {
        val (db1, db2) = MainScreen.signInTwoOrgs()
        // Tokens are seeded in both orgs' databases so sign-out has an entry to clear in each.
        seedDevice(db1, Session.ORG)
        seedDevice(db2, MainScreen.ORG2)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Session.idle()
        // The drawer's Sign out asks, as Settings' does; Cancel keeps me signed in on the main screen.
        assertNull(MainScreen.drawerMenu(main, AppResources.id.nav_signout))
        val ask = ShadowDialog.getLatestDialog()
        assertEquals(listOf("Sign out", "Do you want to sign out?"), listOf(com.renrirel.knownuggetssdk.AppResources.id.tvTitle,
            com.renrirel.knownuggetssdk.AppResources.id.tvMessage).map { ask.findViewById<TextView>(it).text.toString() })
        ask.findViewById<TextView>(com.renrirel.knownuggetssdk.AppResources.id.tvCancel).tap()
        Session.idle()
        // Cancel must close the dialog and leave the main screen running.
        assertFalse(ask.isShowing || main.isFinishing)
        assertEquals(MainScreen.KEY1, AccountPrefs.getCurrentDbKey())
        assertNotNull(FirebaseAuth.getInstance(FirebaseApp.getInstance(MainScreen.KEY1)).currentUser)
        // Nothing was started, so sign-in did not begin again.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        val settings = Robolectric.buildActivity(SettingsActivity::class.java, MainScreen.drawerMenu(main)).setup().get()
        Session.idle()

        val list = settings.findViewById<ListView>(AppResources.id.settingsListView)
        // The row is found by inflating each adapter view and comparing its settingName; first
        // throws if none says Sign out.
        val position = (0 until list.adapter.count).first {
            list.adapter.getView(it, null, list).findViewById<TextView>(AppResources.id.settingName).text == "Sign out"
        }
        list.tapRow(position)
        Session.idle()
        ShadowDialog.getLatestDialog().findViewById<TextView>(com.renrirel.knownuggetssdk.AppResources.id.tvOk).tap()
        Session.idle()

        // Each org's database must lose the token under deviceIds and under the org's own
        // deviceIds.
        assertNull(device(db1, "deviceIds/${MainScreen.UID}/fcm"))
        assertNull(device(db2, "deviceIds/${MainScreen.UID}/fcm"))
        assertNull(device(db1, "clientOrganizations/${Session.ORG}/deviceIds/${MainScreen.UID}/fcm"))
        assertNull(device(db2, "clientOrganizations/${MainScreen.ORG2}/deviceIds/${MainScreen.UID}/fcm"))
        assertNull(FirebaseAuth.getInstance(FirebaseApp.getInstance(MainScreen.KEY1)).currentUser)
        assertNull(FirebaseAuth.getInstance(FirebaseApp.getInstance(MainScreen.KEY2)).currentUser)
        // The !! also requires the org list to exist, empty rather than null.
        assertTrue(AccountPrefs.getAllOrgList()!!.isEmpty())
        assertEquals("", AccountPrefs.getCurrentDbKey())
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(AuthEntryActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("newSignIn", false))
    }
}
