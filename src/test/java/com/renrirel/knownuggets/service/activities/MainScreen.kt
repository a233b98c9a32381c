package com.renrirel.knownuggets.service.activities

import com.renrirel.knownuggets.service.box
import com.renrirel.knownuggets.service.tap
import com.renrirel.knownuggets.service.tapRow
import android.app.Activity
import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.google.android.material.navigation.NavigationView
import com.google.firebase.FirebaseApp
import com.google.firebase.database.FirebaseDatabase
import com.renrirel.knownuggets.service.AppResources
import com.renrirel.knownuggets.service.KnowMultiOrg
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.onBoarding.light.data.VerifyResult
import com.renrirel.knownuggets.service.activities.onBoarding.light.repository.AuthLightRepository
import com.renrirel.knownuggets.service.activities.onBoarding.light.repository.AuthLightSessionResolver
import com.renrirel.knownuggets.service.activities.settings.SettingsActivity
import com.renrirel.knownuggetssdk.AppResources as Sdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend
import server.SignInServer

/**
 * Test support for the main screen: a signed-in session whose org carries the node MainActivity
 * reads (`clientOrganizations/{org}/details`: name, colour and `preferences`) and the signed-in
 * user's node (`clientOrganizations/{org}/users/{uid}`), which the SDK resolves into the stored
 * user (prefs `{current_db_key}KN_PREFS`/`USER`) that MainActivity reads when it opens. The org
 * id is prefs `primary_org`. The bottom tabs are `preferences.appBottomTab`; the More tab's lists
 * are `preferences.moreTabConfig.otherModules` and `.leaveModules`; the user's `isSupervisor`
 * adds the manager tools.
 */
object MainScreen {
    const val UID = "phone:${Session.PHONE}"
    const val ORG2 = "org2"
    const val DB2_URL = "https://org2.local"
    /** The database keys of the two orgs: phone, org and environment (KnowMultiOrg.getOrgEnvCombo). */
    val KEY1 = KnowMultiOrg.getOrgEnvCombo(Session.PHONE, Session.ORG, "prod")
    val KEY2 = KnowMultiOrg.getOrgEnvCombo(Session.PHONE, ORG2, "beta")

    /** The org preferences a test does not name: a home feed, a More tab and the creation flags. */
    val defaultPreferences: Map<String, Any> = mapOf(
        "appBottomTab" to listOf("home", "sop", "more"),
        "moreTabConfig" to mapOf("otherModules" to listOf("search", "checklist"),
            "leaveModules" to listOf("leaverequest", "compliments")),
        "isNewMsgCreate" to true,
        "isIssueReport" to false,
        "isLeaderboard" to false,
    )

    /**
     * Signs in and seeds the org and its user (with the [user] fields besides the name); the main
     * screen resolves the user when it opens, as after the sign-in screens.
     */
    fun signInWithOrg(
        preferences: Map<String, Any> = defaultPreferences,
        supervisor: Boolean = false,
        user: Map<String, Any> = emptyMap(),
    ): FirebaseDatabase {
        val database = Session.signIn()
        seedOrg(database, Session.ORG, "Acme", preferences, supervisor, user)
        return database
    }

    fun seedOrg(database: FirebaseDatabase, org: String, orgName: String, preferences: Map<String, Any>,
                supervisor: Boolean, user: Map<String, Any> = emptyMap()) {
        val orgRef = database.reference.child("clientOrganizations").child(org)
        orgRef.child("details").setValue(mapOf("name" to orgName, "color" to "1E88E5",
            "scoobyOrgId" to "s-$org", "preferences" to preferences))
        orgRef.child("users").child(UID).setValue(mapOf("firstName" to "Ana", "lastName" to "Silva",
            "phone" to "+${Session.PHONE}", "organization" to org, "isSupervisor" to supervisor,
            "isActive" to true) + user)
        Session.idle()
    }

    /**
     * Signs the phone in to two orgs on two databases, as sign-in does when the claims list two
     * orgs (Session.signIn's steps, with a second org and env); org1 "Acme" is current, org2
     * "Beta" is signed in beside it. Returns both org databases.
     */
    fun signInTwoOrgs(): Pair<FirebaseDatabase, FirebaseDatabase> {
        val root = Session.startFirebase()
        root.reference.child("userOrgs/phones/${Session.PHONE}").setValue(mapOf(
            "email" to "ana@example.com",
            "orgs" to listOf(mapOf("orgId" to Session.ORG, "env" to "prod", "orgName" to "Acme"),
                mapOf("orgId" to ORG2, "env" to "beta", "orgName" to "Beta")),
            "envs" to mapOf(
                "prod" to mapOf("databaseUrl" to Session.DB_URL, "apiKey" to "key-1", "appId" to "1:1:android:1",
                    "projectId" to "acme", "storageBucket" to "acme.local", "senderId" to "1"),
                "beta" to mapOf("databaseUrl" to DB2_URL, "apiKey" to "key-2", "appId" to "1:2:android:2",
                    "projectId" to "beta", "storageBucket" to "beta.local", "senderId" to "2")),
        ))
        val db1 = FirebaseDatabase.getInstance(FirebaseApp.getInstance(), Session.DB_URL)
        val db2 = FirebaseDatabase.getInstance(FirebaseApp.getInstance(), DB2_URL)
        Backend.attach(db1)
        Backend.attach(db2)
        seedOrg(db1, Session.ORG, "Acme", defaultPreferences, false)
        seedOrg(db2, ORG2, "Beta", defaultPreferences, false)
        val repository = AuthLightRepository()
        val phone = Session.PHONE.substring(1)
        Session.await { repository.sendOtp("+1", phone, null) }
        val verified = Session.await { repository.verifyOtp("+1", phone, SignInServer.lastCode(Session.PHONE)) }
        Session.await {
            AuthLightSessionResolver(RuntimeEnvironment.getApplication())
                .resolveAndSignIn((verified as VerifyResult.Success).token, Session.PHONE)
        }.getOrThrow()
        return db1 to db2
    }

    /** Opens the main screen, as the launcher hands over to it with a session. */
    fun open(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Session.idle()
        return main
    }

    /** Opens the drawer as a user does, with the toolbar's navigation button. */
    fun openDrawer(main: MainActivity) {
        val toolbar = main.findViewById<androidx.appcompat.widget.Toolbar>(AppResources.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is android.widget.ImageButton }.tap()
        slideDrawer(main)
    }

    /** Lets the drawer slide in or out, as frames are drawn, which Robolectric does not do by itself. */
    fun slideDrawer(main: MainActivity) {
        Session.frames(main.findViewById(AppResources.id.drawer_layout))
        Session.idle()
    }

    /** Taps the main screen's bottom tab at [position] and lets its page slide in. */
    fun openTab(main: MainActivity, position: Int) = openTab(main.findViewById(AppResources.id.tabLayout), position)

    /** Taps the tab at [position] of [tabs] and lets its pager slide to the page, as frames are drawn. */
    fun openTab(tabs: com.google.android.material.tabs.TabLayout, position: Int) {
        tabs.getTabAt(position)!!.view.tap()
        Session.frames(tabs.rootView)
        Session.idle()
    }

    /** Taps the drawer row titled [title]; returns what it starts. */
    fun drawerRow(main: MainActivity, title: String): Intent {
        val list = main.findViewById<ListView>(AppResources.id.nav_list_view)
        val rows = (0 until list.adapter.count).map {
            list.adapter.getView(it, null, list).findViewById<TextView>(AppResources.id.nav_menu_name).text.toString()
        }
        val position = rows.indexOf(title)
        check(position >= 0) { "no drawer row $title in $rows" }
        openDrawer(main)
        list.tapRow(position)
        slideDrawer(main)
        return shadowOf(main).nextStartedActivity
    }

    /** Opens the drawer and taps its menu's entry [itemId] (Settings, Saved...); returns what it starts, if anything. */
    fun drawerMenu(main: MainActivity, itemId: Int = AppResources.id.nav_settings): Intent? {
        openDrawer(main)
        menuItem(main.findViewById<NavigationView>(AppResources.id.nav_view), itemId).tap()
        slideDrawer(main)
        return shadowOf(main).nextStartedActivity
    }

    /** The view that shows the menu entry [itemId] under [root] (a drawer's entry, a toolbar's action). */
    fun menuItem(root: android.view.View, itemId: Int): android.view.View {
        fun find(view: android.view.View): android.view.View? = when {
            view is androidx.appcompat.view.menu.MenuView.ItemView && view.itemData?.itemId == itemId -> view
            view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        return checkNotNull(find(root)) { "no menu entry $itemId on the screen" }
    }

    /** The main screen, then the settings from its drawer. */
    fun openSettings(): SettingsActivity = start(drawerMenu(open())!!)

    /** The names of the settings' rows. */
    fun settingsRows(settings: SettingsActivity): List<String> {
        val list = settings.findViewById<ListView>(AppResources.id.settingsListView)
        return (0 until list.adapter.count).map {
            list.adapter.getView(it, null, list).findViewById<TextView>(AppResources.id.settingName).text.toString()
        }
    }

    /** Taps the settings row named [name]; returns what it starts. */
    fun settingsRow(settings: SettingsActivity, name: String): Intent? {
        val list = settings.findViewById<ListView>(AppResources.id.settingsListView)
        val position = settingsRows(settings).indexOf(name)
        check(position >= 0) { "no settings row $name in ${settingsRows(settings)}" }
        list.tapRow(position)
        Session.idle()
        return shadowOf(settings).nextStartedActivity
    }

    /**
     * On a share screen's recent contacts tab, searches [query] from its search field, picks the
     * first user found (the search remembers her as a recent contact) and sends.
     */
    fun shareWithFound(share: Activity, query: String) {
        openTab(share.findViewById<com.google.android.material.tabs.TabLayout>(Sdk.id.tlShare), 0)
        share.findViewById<android.view.View>(Sdk.id.etSearch).tap()
        val opened = shadowOf(share).nextStartedActivity
        val search = start<com.renrirel.knownuggetssdk.activities.userSearch.UserSearchActivity>(opened)
        typeUserSearch(search, query)
        Session.idle()
        val list = search.findViewById<androidx.recyclerview.widget.RecyclerView>(Sdk.id.userSearchRv)
        Session.idle()
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(Sdk.id.userListRow).tap()
        // Done sits in the bar, readable on its colour, and ends the pick.
        val bar = search.findViewById<android.view.View>(Sdk.id.toolbar)
        val done = search.findViewById<TextView>(Sdk.id.tvDone)
        assertTrue("Done not in the bar", done.isShown && box(bar).contains(box(done)))
        assertTrue("Done unreadable on the bar", ColorUtils.calculateContrast(done.currentTextColor, (bar.background as android.graphics.drawable.ColorDrawable).color) >= 3)
        done.tap()
        assertTrue(search.isFinishing)
        shadowOf(share).receiveResult(opened, Activity.RESULT_OK, shadowOf(search).resultIntent)
        Session.idle()
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2))
        share.findViewById<android.view.View>(Sdk.id.tvSend).tap()
        Session.idle()
    }

    /** Types [query] in the user picker's search field, as a user does; it searches once typing pauses (1.5 s). */
    fun typeUserSearch(search: com.renrirel.knownuggetssdk.activities.userSearch.UserSearchActivity, query: String) {
        search.findViewById<android.widget.EditText>(Sdk.id.etSearch).setText(query)
        Thread.sleep(1700)
    }

    /**
     * [screen] shows one bar, at the top, holding its [title] (in the view [titleId]) and its back arrow, both readable
     * on the bar's colour (3:1 at least); the arrow leaves the screen. The arrow is read as drawn: run under native graphics.
     */
    fun barAndBack(screen: Activity, title: String, titleId: Int = AppResources.id.tvToolbarTitle) {
        fun bars(v: android.view.View): List<android.view.ViewGroup> = if (v !is android.view.ViewGroup) emptyList() else
            (0 until v.childCount).flatMap { bars(v.getChildAt(it)) } + listOfNotNull(v.takeIf { it is androidx.appcompat.widget.Toolbar && it.isShown })
        val bar = bars(screen.window.decorView).single()
        val shown = screen.findViewById<TextView>(titleId)
        val back = (0 until bar.childCount).map { bar.getChildAt(it) }.single { it is android.widget.ImageButton } as android.widget.ImageButton
        assertEquals(listOf(0, title), listOf(box(bar).top, shown.text.toString()))
        assertTrue(shown.isShown && box(bar).contains(box(shown)) && box(bar).contains(box(back)))
        val colour = (bar.background as android.graphics.drawable.ColorDrawable).color
        assertTrue("title unreadable on the bar", ColorUtils.calculateContrast(shown.currentTextColor, colour) >= 3)
        assertTrue("back arrow unreadable on the bar", readable(back.drawable, colour))
        back.tap()
        assertTrue(screen.isFinishing)
    }

    /**
     * Whether [picture] can be seen on the colour [under]: for a picture on a plate of its own (one colour over most of
     * its bounds, as a circled arrow), the colour that contrasts most with the plate (its word, over a twentieth of the
     * bounds at least) contrasts with the plate (3:1 at least); for any other, the colour most of its drawn pixels
     * (those at least half opaque) show contrasts so with [under].
     */
    private fun readable(picture: android.graphics.drawable.Drawable, under: Int): Boolean {
        val bitmap = android.graphics.Bitmap.createBitmap(picture.intrinsicWidth, picture.intrinsicHeight, android.graphics.Bitmap.Config.ARGB_8888)
        val bounds = picture.copyBounds()
        picture.setBounds(0, 0, bitmap.width, bitmap.height)
        picture.draw(android.graphics.Canvas(bitmap))
        picture.bounds = bounds
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        val drawn = pixels.filter { android.graphics.Color.alpha(it) >= 128 }.groupingBy { ColorUtils.compositeColors(it, under) }.eachCount()
            .entries.sortedByDescending { it.value }
        check(drawn.isNotEmpty()) { "nothing drawn: run under native graphics" }
        val plate = drawn[0]
        return if (plate.value * 2 > pixels.size) drawn.filter { it.value * 20 >= pixels.size }.maxOf { ColorUtils.calculateContrast(it.key, plate.key) } >= 3
            else ColorUtils.calculateContrast(plate.key, under) >= 3
    }

    /** Starts the screen of [T] with the [intent] the app started it with, as the system does. */
    inline fun <reified T : Activity> start(intent: Intent): T {
        assertEquals(T::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(T::class.java, intent).setup().get()
        Session.idle()
        return screen
    }
}
