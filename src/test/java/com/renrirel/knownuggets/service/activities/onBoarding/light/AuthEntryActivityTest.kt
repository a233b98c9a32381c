/*
 * Checks the launcher's two routes. With only Firebase started and no session, AuthEntryActivity
 * starts the light sign-in screen and finishes. With a signed-in session and a seeded org, it
 * starts MainActivity, which is then built from that same intent and must show the user's name.
 */
package com.renrirel.knownuggets.service.activities.onBoarding.light

import android.widget.TextView
import com.renrirel.knownuggets.service.R
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The launcher's two routes: sign-in without a session, the main screen with one. */
@RunWith(RobolectricTestRunner::class)
class AuthEntryActivityTest {

    @Test
    fun withoutASessionTheLauncherOpensSignIn() {
        // Firebase is started but no one signs in, so the launcher finds no session.
        Session.startFirebase()
        val entry = Robolectric.buildActivity(AuthEntryActivity::class.java).setup().get()
        assertEquals(AuthenticationLightActivity::class.java.name,
            shadowOf(entry).nextStartedActivity.component!!.className)
        assertTrue(entry.isFinishing)
    }

    @Test
    fun withASessionTheLauncherOpensTheMainScreen() {
        val database = Session.signIn()
        // Seeds org1 with the default preferences so the main screen has an org to open.
        MainScreen.seedOrg(database, Session.ORG, "Acme", MainScreen.defaultPreferences, false)
        val entry = Robolectric.buildActivity(AuthEntryActivity::class.java).setup().get()
        val next = shadowOf(entry).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The main screen resolves the signed-in user and shows the org's tabs.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        Session.idle()
        assertEquals("Ana Silva", main.findViewById<TextView>(R.id.userName).text.toString())
    }
}
