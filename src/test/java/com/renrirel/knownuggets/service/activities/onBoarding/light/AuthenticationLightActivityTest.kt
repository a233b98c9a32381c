/*
 * Walks the Compose sign-in from start to finish through ComposeScreen. The launcher's intent
 * opens the light sign-in. The user picks the United States from the country list, enters a
 * number, and switches to email once the SMS countdown ends. The user then enters the code that
 * SignInServer recorded. The test checks the MainActivity intent and the stored account, and that
 * the main screen copies a config value seeded beforehand into the SDK's cache.
 */
package com.renrirel.knownuggets.service.activities.onBoarding.light

import com.google.firebase.FirebaseApp
import com.google.firebase.database.FirebaseDatabase
import com.renrirel.knownuggets.service.KnowMultiOrg
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.activities.onBoarding.SignInBackend
import com.renrirel.knownuggets.service.activities.onBoarding.light.ComposeScreen.click
import com.renrirel.knownuggets.service.activities.onBoarding.light.ComposeScreen.scrollTo
import com.renrirel.knownuggets.service.activities.onBoarding.light.ComposeScreen.settle
import com.renrirel.knownuggets.service.activities.onBoarding.light.ComposeScreen.texts
import com.renrirel.knownuggets.service.activities.onBoarding.light.ComposeScreen.type
import com.renrirel.knownuggets.service.utils.AccountPrefs
import com.renrirel.knownuggets.service.utils.SharedPrefsUtils
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.utils.ConfigFileManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.SignInServer

/** The light sign-in screens, from the launcher to the main screen. */
@RunWith(RobolectricTestRunner::class)
class AuthenticationLightActivityTest {

    @Test
    fun signsInWithPhoneAndCodeAfterSwitchingChannel() {
        SignInBackend.start()
        // This is the org database at Session.DB_URL, the one SignInBackend attached the backend
        // to; the leave type written here is read back from the SDK cache at the end.
        val org = FirebaseDatabase.getInstance(FirebaseApp.getInstance(), Session.DB_URL).reference.child("clientOrganizations/org1")
        org.child("config/leaveTypes/sick/name").setValue("Sick leave")
        settle()
        val entry = Robolectric.buildActivity(AuthEntryActivity::class.java).setup().get()
        // Built from the intent the launcher started, the way the app opens it.
        val screen = Robolectric.buildActivity(AuthenticationLightActivity::class.java,
            shadowOf(entry).nextStartedActivity).setup().get()
        settle()

        // The country picker: scroll its list to the United States and pick it.
        click("+91")
        // A longer settle gives the picker time to open before its list is searched.
        settle(1000)
        // This is the list key of the United States row; scrolling brings the row into the
        // composition so the click can find it.
        scrollTo("US|+1")
        click("United States")
        type("(555) 010-0199")
        click("Continue")
        assertTrue(texts().contains("We sent a 6-digit code to +1 5550100199 via SMS."))

        // No code came: after the countdown the user asks for it by email instead.
        settle(31_000)
        click("Get code via email")
        type(SignInServer.lastCode(SignInBackend.PHONE))
        click("Verify")

        val main = shadowOf(screen).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(main.getBooleanExtra("isFromLoginPage", false))
        assertTrue(screen.isFinishing)
        // The stored key combines phone, org and environment; the phone number is saved with a
        // leading plus.
        val key = KnowMultiOrg.getOrgEnvCombo(SignInBackend.PHONE, "org1", "prod")
        assertEquals(key, SharedPrefsUtils.getString("Knownuggets", "current_db_key"))
        assertEquals("+${SignInBackend.PHONE}", AccountPrefs.getPhoneNumber(key))
        // The main screen it opens syncs the org's config into the SDK's cache.
        Robolectric.buildActivity(MainActivity::class.java, main).setup()
        settle(1000)
        assertEquals("Sick leave", ConfigFileManager.orgConfigValue(screen, "leaveTypes/sick/name", Helper.getUserUid(), "org1"))
    }
}
