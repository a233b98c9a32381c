/*
 * Tests the app's hold on several orgs at once, on the MainScreen and Session helpers' signed-in
 * state. Each test signs in first, seeds the org databases, then drives the drawer, the sign-in
 * screens or KnowMultiOrg directly. An org switch stores the new db key and org in AccountPrefs
 * and DataUtils before it starts MainActivity again, so the tests check the stored values first
 * and then build the restarted screen from the started intent. The last test checks the db key
 * format and how AccountPrefs stores tokens and orgs, without signing in.
 */
package com.renrirel.knownuggets.service

import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import com.google.firebase.FirebaseApp
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.activities.onBoarding.light.AuthEntryActivity
import com.renrirel.knownuggets.service.activities.onBoarding.light.AuthenticationLightActivity
import com.renrirel.knownuggets.service.activities.onBoarding.light.ComposeScreen
import com.renrirel.knownuggets.service.fragments.overTime.RequestForm
import com.renrirel.knownuggets.service.utils.AccountPrefs
import com.renrirel.knownuggets.service.utils.SharedPrefsUtils
import com.renrirel.knownuggetssdk.utils.ConfigFileManager
import com.renrirel.knownuggetssdk.utils.DataUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.Backend
import server.SignInServer

/** Two orgs signed in on one phone: the drawer's account rows switch between them or add one. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class KnowMultiOrgTest {

    /**
     * A getter, so each test reads the application Robolectric made for it rather than one kept
     * from an earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Finds a drawer row by its title and taps it. An absent title gives position -1, and tapRow
     * then fails with "row -1 is not on the screen".
     */
    private fun clickDrawerRow(main: MainActivity, title: String) {
        val list = main.findViewById<ListView>(AppResources.id.nav_list_view)
        // Builds a fresh view for each adapter position to read its title, so rows below the fold
        // are found too.
        val rows = (0 until list.adapter.count).map {
            list.adapter.getView(it, null, list).findViewById<TextView>(AppResources.id.nav_menu_name).text.toString()
        }
        val position = rows.indexOf(title)
        // The drawer is opened first because tapRow only taps a row that lies on the window's
        // visible area.
        MainScreen.openDrawer(main)
        list.tapRow(position)
        MainScreen.slideDrawer(main)
    }

    /**
     * Reads each tab's name from its custom view; a tab with no custom view fails the test on the
     * !!.
     */
    private fun tabLabels(main: MainActivity): List<String> {
        val tabs = main.findViewById<TabLayout>(AppResources.id.tabLayout)
        return (0 until tabs.tabCount).map {
            tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(AppResources.id.tvTabName).text.toString()
        }
    }

    @Test
    fun theDrawerSwitchesToTheOtherOrgAndReloadsTheMainScreenOnItsData() {
        // The second value is org2's database, where the org's data for the switch is seeded.
        val (_, db2) = MainScreen.signInTwoOrgs()
        val org2 = db2.reference.child("clientOrganizations/${MainScreen.ORG2}")
        org2.child("details/preferences/appBottomTab").setValue(listOf("home", "more"))
        org2.child("config/leaveTypes/sick/name").setValue("Sick leave")
        // Org2's user node reaches the device only after its org node (a slow connection).
        val user2 = RequestForm.value(org2.child("users/${MainScreen.UID}"))
        org2.child("users/${MainScreen.UID}").removeValue()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the main looper so the screen's pending work on the first org completes before the
        // drawer is used.
        Session.idle()

        clickDrawerRow(main, "Add account")
        // nextStartedActivity takes the intent off the queue, so each started activity is checked
        // once.
        val addAccount = shadowOf(main).nextStartedActivity
        assertEquals(AuthEntryActivity::class.java.name, addAccount.component!!.className)
        assertTrue(addAccount.getBooleanExtra("newSignIn", false))
        val entry = Robolectric.buildActivity(AuthEntryActivity::class.java, addAccount).setup().get()
        // With newSignIn set, the entry screen hands over to the sign-in screen rather than the
        // main screen.
        assertEquals(AuthenticationLightActivity::class.java.name, shadowOf(entry).nextStartedActivity.component!!.className)

        clickDrawerRow(main, "Beta")
        // The key and org are switched before MainActivity restarts, and the restart is started
        // from the application, not from main.
        assertEquals(MainScreen.KEY2, AccountPrefs.getCurrentDbKey())
        assertEquals(MainScreen.ORG2, DataUtils.getOrganization(app))
        val reload = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, reload.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TASK must be set so the first org's screens do not stay under the
        // reloaded one.
        assertTrue(reload.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)

        val reloaded = Robolectric.buildActivity(MainActivity::class.java, reload).setup().get()
        Session.idle()
        // The reloaded screen read org2's node from org2's database.
        assertEquals("s-org2", SharedPrefsUtils.getString("Knownuggets", "scooby_org_id"))
        // It synced org2's config, as the first org's screen synced the first's.
        assertEquals("Sick leave", ConfigFileManager.orgConfigValue(app, "leaveTypes/sick/name", MainScreen.UID, MainScreen.ORG2))
        // Once org2's user is resolved, the header shows him and the tabs are org2's.
        org2.child("users/${MainScreen.UID}").setValue(user2)
        // Writing the user back lets the waiting listener resolve him, and the idle delivers it.
        Session.idle()
        assertEquals("Ana Silva", reloaded.findViewById<TextView>(AppResources.id.userName).text.toString())
        assertEquals("Beta", reloaded.findViewById<TextView>(AppResources.id.userOrgName).text.toString())
        // The seeded tab ids "home" and "more" show as "Home" and "More".
        assertEquals(listOf("Home", "More"), tabLabels(reloaded))
    }

    /**
     * "Add account", then the sign-in screens with another phone, whose org is on another
     * database: the main screen comes up on that org, as after an org switch.
     */
    @Test
    fun anAddedAccountsSignInOpensTheMainScreenOnItsOrg() {
        MainScreen.signInWithOrg()
        val phone = "15550100288"
        // The phone's record on the default database lists org3 under env "prod", whose
        // databaseUrl is the database attached below.
        FirebaseDatabase.getInstance().reference.child("userOrgs/phones/$phone").setValue(mapOf(
            "orgs" to listOf(mapOf("orgId" to "org3", "env" to "prod", "orgName" to "Gamma")),
            "envs" to mapOf("prod" to mapOf("databaseUrl" to "https://org3.local", "apiKey" to "key-3",
                "appId" to "1:3:android:3", "projectId" to "gamma", "storageBucket" to "gamma.local", "senderId" to "3"))))
        val db3 = FirebaseDatabase.getInstance(FirebaseApp.getInstance(), "https://org3.local")
        // Attached so the backend answers on org3's database as it does on the first org's.
        Backend.attach(db3)
        val org3 = db3.reference.child("clientOrganizations/org3")
        org3.child("details").setValue(mapOf("name" to "Gamma", "preferences" to
            MainScreen.defaultPreferences + ("appBottomTab" to listOf("home", "more"))))
        // Org3's user node is keyed "phone:" plus the phone, the same uid the config lookup below
        // goes by.
        org3.child("users/phone:$phone").setValue(mapOf("firstName" to "Ben", "lastName" to "Costa", "isActive" to true))
        org3.child("config/leaveTypes/sick/name").setValue("Sick leave")
        val main = MainScreen.open()

        clickDrawerRow(main, "Add account")
        val entry = Robolectric.buildActivity(AuthEntryActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val screen = Robolectric.buildActivity(AuthenticationLightActivity::class.java, shadowOf(entry).nextStartedActivity).setup().get()
        ComposeScreen.settle()
        // The picker opens on "+91"; the wait lets its list show before scrolling to the US entry.
        ComposeScreen.click("+91")
        ComposeScreen.settle(1000)
        ComposeScreen.scrollTo("US|+1")
        ComposeScreen.click("United States")
        // With "+1" picked, "(555) 010-0288" makes +15550100288, the seeded phone, so lastCode
        // below finds the code sent to it.
        ComposeScreen.type("(555) 010-0288")
        ComposeScreen.click("Continue")
        ComposeScreen.type(SignInServer.lastCode(phone))
        ComposeScreen.click("Verify")
        // The sign-in screen itself starts MainActivity, on org3 as after an org switch.
        val added = Robolectric.buildActivity(MainActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        ComposeScreen.settle(1000)
        assertEquals("Ben Costa", added.findViewById<TextView>(AppResources.id.userName).text.toString())
        assertEquals("Gamma", added.findViewById<TextView>(AppResources.id.userOrgName).text.toString())
        assertEquals(listOf("Home", "More"), tabLabels(added))
        assertEquals("Sick leave", ConfigFileManager.orgConfigValue(app, "leaveTypes/sick/name", "phone:$phone", "org3"))
    }

    @Test
    fun anOrgThatRefusesTheTokenIsDroppedAndTheScreenReturnsToTheOther() {
        MainScreen.signInTwoOrgs()
        // Signing out org2's auth and saving an expired token leaves the switch to KEY2 with no
        // token the org accepts.
        FirebaseAuth.getInstance(FirebaseApp.getInstance(MainScreen.KEY2)).signOut()
        AccountPrefs.saveIdToken("expired", "+${Session.PHONE}")

        KnowMultiOrg().switchCurrentOrg(app, MainScreen.KEY2)
        Session.idle()

        // The refused org is removed from the saved list, leaving only the first.
        assertEquals(setOf(MainScreen.KEY1), AccountPrefs.getAllOrgList()!!.keys)
        assertEquals(MainScreen.KEY1, AccountPrefs.getCurrentDbKey())
        assertEquals(Session.ORG, DataUtils.getOrganization(app))
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun dbKeysCarryThePhoneThatTokensAndSignOutGoBy() {
        // A key joins phone, org id and org name with "_-_"; getPhoneNumber puts a '+' before the
        // first part, and a bare org id yields no phone.
        assertEquals("15550100199_-_org2_-_beta", MainScreen.KEY2)
        assertEquals("+15550100199", KnowMultiOrg.getPhoneNumber(MainScreen.KEY2))
        assertEquals("", KnowMultiOrg.getPhoneNumber("org2"))
        assertEquals("15550100199", KnowMultiOrg.getPhoneNumberWithoutPlus(KnowMultiOrg.getPhoneNumber(MainScreen.KEY2)))
        // Tokens saved with or without the '+' are found either way.
        AccountPrefs.saveIdToken("id-1", "+15550100199")
        // Saved with '+', read back without it.
        assertEquals("id-1", AccountPrefs.getIdToken("15550100199"))
        // Saving orgs adds to the list; an org under the same key is replaced.
        AccountPrefs.saveOrgList(hashMapOf(MainScreen.KEY1 to hashMapOf("orgId" to "org1", "orgName" to "A")))
        // The second save adds KEY2 and replaces KEY1, so the list holds 2 orgs and KEY1's name
        // reads "Acme".
        AccountPrefs.saveOrgList(hashMapOf(MainScreen.KEY2 to hashMapOf("orgId" to "org2", "orgName" to "B"),
            MainScreen.KEY1 to hashMapOf("orgId" to "org1", "orgName" to "Acme")))
        assertEquals("Acme", AccountPrefs.getAllOrgList()!![MainScreen.KEY1]!!["orgName"])
        assertEquals(2, AccountPrefs.getAllOrgList()!!.size)
    }
}
