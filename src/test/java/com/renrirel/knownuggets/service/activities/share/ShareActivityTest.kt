/*
 * Runs the share screen against the test database: an issue shared with a role from the Issues
 * tab, and a created nugget shared with a user found by search or with a group. Each test writes
 * org data under clientOrganizations/<org>, walks the UI by tapping rows and views, then reads
 * back newShareRequests and the recipients' userFeed entries. ShadowSystemClock is moved two
 * seconds forward before several clicks and before each send. The unqualified ShareActivity is
 * this package's class, which shareMyNugget returns, while the issue test starts the SDK's
 * ShareActivity by its full name.
 */
package com.renrirel.knownuggets.service.activities.share

import com.renrirel.knownuggets.service.shownRow
import com.renrirel.knownuggets.service.tap
import com.google.firebase.database.FirebaseDatabase
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggets.service.fragments.issue.IssueMainFragment
import com.renrirel.knownuggets.service.fragments.issue.MyIssueFragment
import com.renrirel.knownuggetssdk.views.chat.ChatTestData
import com.renrirel.knownuggetssdk.views.share.RolesListView
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.activities.nugget.MyNuggetsActivity
import com.renrirel.knownuggets.service.fragments.forms.MainTabs
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.Helper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.Shadows.shadowOf
import com.renrirel.knownuggetssdk.activities.nuggetDetail.IssueActivity
import java.time.Duration

/** Re-share one of my nuggets with a user found by search or a group, or an issue with a role; the backend puts it in the recipients' feeds. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class ShareActivityTest {

    @Test
    fun anIssueSharedToARoleReachesTheRoleHoldersFeed() {
        // Bottom tabs home, issuelist, more put the issues list at tab index 1, used by openTab
        // below.
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences +
            mapOf("appBottomTab" to listOf("home", "issuelist", "more"), "isIssueReport" to true))
        val org = db.reference.child("clientOrganizations/${Session.ORG}")
        // The org's roles, stored under their ids; u3 holds the cashier's role at a location.
        org.child("roles/r1").setValue(mapOf("name" to "Cashier", "isActive" to true))
        org.child("roles/r2").setValue(mapOf("name" to "Supervisor", "isActive" to true))
        // Path userRoles/<user>/<location>/<role>: u3 holds r1 at L1, and the final check expects
        // the issue in u3's feed through this entry.
        org.child("userRoles/u3/L1/r1").setValue(true)
        // i1 is authored by u2, not by the signed-in user.
        org.child("nuggets/tasklist/i1").setValue(mapOf("name" to "Leaking tap", "type" to "incident-text-only",
            "classificationType" to "tasklist", "author" to "u2", "createdAt" to 200_000_000L, "status" to "open",
            "published" to true, "organization" to Session.ORG))
        // Sharing i1 with the signed-in user gives the Issues tab a row to open.
        FeedData.share(db, "i1", "tasklist", listOf(MainScreen.UID))

        // The Issues tab's issue, its menu's share, the Roles tab, the cashier, send.
        val main = MainScreen.open()
        MainScreen.openTab(main, 1)
        // single() fails unless the issues tab holds exactly one MyIssueFragment.
        val issues = FeedData.tab<IssueMainFragment>(main).childFragmentManager.fragments.filterIsInstance<MyIssueFragment>().single()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        ChatTestData.clickRow(MainTabs.find(issues.requireView(), RecyclerView::class.java).shownRow(0))
        val issue = Robolectric.buildActivity(IssueActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        Session.idle()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        // The more button opens a dialog whose share entry starts the share screen.
        issue.findViewById<View>(AppResources.id.ivMore).tap()
        Session.idle()
        ShadowDialog.getLatestDialog().findViewById<View>(AppResources.id.llShare).tap()
        val share = MainScreen.start<com.renrirel.knownuggetssdk.activities.ShareActivity>(shadowOf(issue).nextStartedActivity)
        // Tab index 2 of tlShare holds the roles list; index 1 holds groups, as the group test
        // uses.
        MainScreen.openTab(share.findViewById<com.google.android.material.tabs.TabLayout>(AppResources.id.tlShare), 2)
        val roles = MainTabs.find(share.window.decorView, RolesListView::class.java).findViewById<RecyclerView>(AppResources.id.rvRolesList)
        // Both roles are listed, each row as high as its name.
        assertEquals(listOf("Cashier", "Supervisor"), (0..1).map { ChatTestData.texts(roles.shownRow(it)).single() })
        ChatTestData.clickRow(roles.shownRow(0))
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        share.findViewById<View>(AppResources.id.tvSend).tap()
        Session.idle()
        // children.last() reads the last request in key order, and its roles must be exactly r1;
        // result is read straight from each get's Task, which must already be complete after the
        // idle above.
        assertEquals(listOf("r1"), db.reference.child("newShareRequests").get().result.children.last().child("roles").value)
        // The entry's classificationType matches the issue's tasklist classification.
        assertEquals("tasklist", org.child("userFeed/u3/tasklist/i1/classificationType").get().result.value)
    }

    @Test
    fun aUserFoundBySearchIsRememberedAndSharedWith() {
        val db = MainScreen.signInWithOrg()
        val users = db.reference.child("clientOrganizations/${Session.ORG}/users")
        // Query bea: u3 and u4 both match by first name, but u4 is inactive and u5 does not match,
        // so only u3 should be found.
        users.child("u3").setValue(mapOf("firstName" to "Bea", "lastName" to "Cruz", "isActive" to true, "phone" to "+15550100103"))
        users.child("u4").setValue(mapOf("firstName" to "Beatriz", "lastName" to "Lima", "isActive" to false, "phone" to "+15550100104"))
        users.child("u5").setValue(mapOf("firstName" to "Carl", "lastName" to "Diaz", "isActive" to true, "phone" to "+15550100105"))
        val share = shareMyNugget(db)
        // Sent with nobody picked: the screen asks for a recipient and stays, writing nothing.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        // Tapped with no recipient picked; the dialog titled add_recipient is expected instead of
        // a request.
        share.findViewById<View>(AppResources.id.tvSend).tap()
        Session.idle()
        assertEquals(share.getString(AppResources.string.add_recipient),
            ShadowDialog.getLatestDialog().findViewById<android.widget.TextView>(AppResources.id.tvTitle).text.toString())
        // A null value at newShareRequests means no request was written.
        assertEquals(null, db.reference.child("newShareRequests").get().result.value)
        assertEquals(false, share.isFinishing)
        // A nugget's share screen has no open-shift box.
        assertFalse(share.findViewById<View>(AppResources.id.cbOpenShift).isShown)

        // The search backend (stand-in) answers with the org's active users matching the query; the one found is picked and remembered.
        MainScreen.shareWithFound(share, "bea")
        // single() also checks the search sent exactly one request.
        val request = db.reference.child("RPC/search/request").get().result.children.single()
        assertEquals("bea", request.child("query").value)
        // The found user is remembered under the signed-in user's uid in recentShareContacts.
        assertEquals(true, db.reference.child("clientOrganizations/${Session.ORG}/recentShareContacts/${Helper.getUserUid()}/u3").get().result.exists())
        val sent = db.reference.child("newShareRequests").get().result.children.single()
        // Each key maps to its value and the three are compared in order: n1, [u3], general.
        assertEquals(listOf("n1", listOf("u3"), "general"), listOf("nuggetId", "users", "classificationType").map { sent.child(it).value })
        // Unlike the empty send, a send with a recipient finishes the share screen.
        assertTrue(share.isFinishing)
        // The backend puts it in the recipient's feed.
        assertEquals("general", db.reference.child("clientOrganizations/${Session.ORG}/userFeed/u3/general/n1/classificationType").get().result.value)
    }

    @Test
    fun aNuggetSharedToAGroupReachesEachMembersFeedButNotTheSenders() {
        // The user may share with group g1 (his group ACL); its members are he, u2 and u3.
        val db = MainScreen.signInWithOrg(user = mapOf("adminGroupAcl" to listOf("g1")))
        val org = db.reference.child("clientOrganizations/${Session.ORG}")
        org.child("groups/g1").setValue(mapOf("name" to "Ward 3"))
        // The signed-in user is the group's admin member, yet the last check expects no feed entry
        // for him.
        org.child("groupMembers/g1").setValue(mapOf(MainScreen.UID to mapOf("role" to "admin"), "u2" to mapOf("role" to "member"), "u3" to mapOf("role" to "member")))
        val share = shareMyNugget(db)
        // The Groups tab, the group, send.
        MainScreen.openTab(share.findViewById<com.google.android.material.tabs.TabLayout>(AppResources.id.tlShare), 1)
        val groups = MainTabs.find(share.window.decorView, com.renrirel.knownuggetssdk.views.share.AllGroupsListView::class.java).findViewById<RecyclerView>(AppResources.id.rvGroupsList)
        ChatTestData.clickRow(groups.shownRow(0))
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        share.findViewById<View>(AppResources.id.tvSend).tap()
        Session.idle()
        // The request names the group, not its members.
        assertEquals(listOf("g1"), db.reference.child("newShareRequests").get().result.children.single().child("groups").value)
        // The backend puts it in each member's feed, not the sender's.
        assertEquals(listOf(true, true, false), listOf("u2", "u3", MainScreen.UID).map { org.child("userFeed/$it/general/n1").get().result.exists() })
    }

    /** The drawer's created nuggets: my nugget's item sheet, whose share opens the share screen. */
    private fun shareMyNugget(db: FirebaseDatabase): ShareActivity {
        // Authored by Helper.getUserUid(), so the nugget counts as the user's own in Created
        // nuggets.
        db.reference.child("clientOrganizations/${Session.ORG}/nuggets/general/n1").setValue(mapOf("name" to "Opening hours",
            "author" to Helper.getUserUid(), "type" to "text-only", "classificationType" to "general", "createdAt" to 1L))
        val mine = Robolectric.buildActivity(MyNuggetsActivity::class.java, MainScreen.drawerRow(MainScreen.open(), "Created nuggets")).setup().get()
        Session.idle()
        // The first shown row's more button opens the item sheet whose share entry is tapped next.
        mine.findViewById<RecyclerView>(AppResources.id.rvFeed).shownRow(0).findViewById<View>(AppResources.id.moreImageView).tap()
        Session.idle()
        ShadowDialog.getLatestDialog().findViewById<View>(AppResources.id.share_nugget_layout).tap()
        // visible() attaches the window, which isShown needs before it can report true, so the
        // open-shift check reads a real visibility.
        val activity = Robolectric.buildActivity(ShareActivity::class.java, shadowOf(mine).nextStartedActivity).setup().visible().get()
        Session.idle()
        return activity
    }
}
