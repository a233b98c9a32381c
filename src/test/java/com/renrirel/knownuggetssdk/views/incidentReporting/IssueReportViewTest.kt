/*
 * Drives the issue report screen, opened from the main screen's "+" menu, with Robolectric.
 * newIssue opens a fresh report, and click moves the shadow clock two seconds ahead of every tap.
 * tapFirstRow taps the first row of the location picker with a raw touch pair, and findRecycler
 * finds that picker's list in its view tree. The first test walks the required fields, the written
 * tasklist nugget, the share intent and the share logs; the second checks which locations a
 * franchise user is offered. The @After hook clears the config caches after each test.
 */
package com.renrirel.knownuggetssdk.views.incidentReporting

import com.renrirel.knownuggets.service.tap
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.dialog.ItemFilterDialog
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.activities.ShareActivity
import com.renrirel.knownuggetssdk.activities.issue.IssueReportActivity
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.ConfigsSyncHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** Report an issue from the "+" menu (default severity; title and location required); the issue nugget is written and the share screen
 * opens; once shared, the reporter is one of its members. A franchise user picks from the locations the backend lists for him. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class IssueReportViewTest {

    /** The config caches are process-wide: a test that synced the org's config leaves none behind. */
    @After
    fun clearConfigCaches() = ConfigsSyncHelper.resetConfigSyncHelper()

    @Test
    fun reportingAnIssueWritesItAndOpensTheShareScreen() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("isIssueReport" to true))
        val org = db.reference.child("clientOrganizations/${Session.ORG}")
        org.child("users/u2").setValue(mapOf("firstName" to "Bea", "lastName" to "Cruz", "isActive" to true))
        // The default key k2 names High, which the severity dropdown must show; Low is only there
        // as a choice that is not picked.
        org.child("config/issues/severity").setValue(mapOf("default" to "k2", "list" to mapOf(
            "k1" to mapOf("name" to "Low", "order" to 1L, "color" to "#5ac7db"),
            "k2" to mapOf("name" to "High", "order" to 3L, "color" to "#f08c33"))))
        val activity = newIssue()
        // The org's default severity is preselected; title and location are required.
        assertEquals("High", activity.findViewById<com.renrirel.knownuggetssdk.customViews.DropDownTextView>(AppResources.id.ddtvSeverity).text)
        // Submitting with no title, and next with a title but no location, must write no nugget,
        // start no screen and leave the report open, as checked below.
        click(activity.findViewById(AppResources.id.tvSubmitIssue))
        activity.findViewById<EditText>(AppResources.id.etTitle).setText("Leaking tap")
        click(activity.findViewById(AppResources.id.tvSubmitIssue))
        Session.idle()
        assertEquals(null, org.child("nuggets/tasklist").get().result.value)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        assertEquals(false, activity.isFinishing)
        activity.findViewById<EditText>(AppResources.id.etDescription).setText("Kitchen sink")
        click(activity.findViewById(AppResources.id.llLocation))
        Session.idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("LocationDialog") as ItemFilterDialog
        // findRecycler returns null when the dialog holds no list, hence the !!.
        tapFirstRow(findRecycler(dialog.requireView())!!)
        Session.idle()
        // The picker opens again for a second pick, though the org lists no locations.
        click(activity.findViewById(AppResources.id.llLocation))
        Session.idle()
        val again = activity.supportFragmentManager.findFragmentByTag("LocationDialog") as ItemFilterDialog
        tapFirstRow(findRecycler(again.requireView())!!)
        click(activity.findViewById(AppResources.id.tvSubmitIssue))
        Session.idle()

        // single() requires exactly one nugget under tasklist.
        val issue = db.reference.child("clientOrganizations/${Session.ORG}/nuggets/tasklist").get().result.children.single()
        assertEquals("Leaking tap", issue.child("name").value)
        assertEquals("open", issue.child("status").value)
        // With no locations listed by the org, the picked row is stored as General.
        assertEquals("General", issue.child("incidentLocation").value)
        val share = shadowOf(activity).nextStartedActivity
        assertTrue(share.getBooleanExtra("isFromIncidentShare", false))
        assertEquals(issue.key, share.getStringExtra("nuggetId"))
        // The share intent carries the nugget twice: its key as nuggetId and the serialized Nugget
        // in issueViewBundle.
        assertEquals(issue.key, (share.getBundleExtra("issueViewBundle")!!.getSerializable("nugget") as Nugget).key)
        assertEquals(Helper.getUserUid(), share.getStringExtra("authorId"))
        // The report screen is finishing after it has started the share screen.
        assertTrue(activity.isFinishing)

        // Shared with a user found by search: the backend makes the reporter a member too, with the issue in his own list.
        MainScreen.shareWithFound(MainScreen.start<ShareActivity>(share), "bea")
        assertEquals(setOf("u2", Helper.getUserUid()), org.child("issues/shareLogs/${issue.key}").get().result.children.map { it.key }.toSet())
        assertEquals("tasklist", org.child("userFeed/${Helper.getUserUid()}/tasklist/${issue.key}/classificationType").get().result.value)
        // The share leaves the reporter no notification.
        assertEquals(null, org.child("notifications/${Helper.getUserUid()}").get().result.value)
    }

    @Test
    fun aFranchiseUserPicksOnlyTheLocationsTheBackendListsForHim() {
        // The signed-in user's own location is l1, one of the two active locations listed next.
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("isIssueReport" to true), user = mapOf("location" to "l1"))
        db.reference.child("clientOrganizations/${Session.ORG}/config").setValue(mapOf("isFranchisee" to true, "locations" to mapOf(
            "l1" to mapOf("name" to "North store", "isActive" to true), "l2" to mapOf("name" to "South store", "isActive" to true))))
        // The main screen syncs the org's config, which turns franchising on.
        val activity = newIssue()
        click(activity.findViewById(AppResources.id.llLocation))
        Session.idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("LocationDialog") as ItemFilterDialog
        val list = findRecycler(dialog.requireView())!!
        Session.idle()
        // Rows are flattened to their texts; passing the list as the message shows what was
        // offered when an assertion fails.
        val rows = (0 until list.childCount).flatMap { texts(list.getChildAt(it)) }
        assertTrue(rows.toString(), rows.contains("North store"))
        assertFalse(rows.toString(), rows.contains("South store"))
    }

    /** The main screen's "+" menu offers a new issue, which opens an empty report. */
    private fun newIssue(): IssueReportActivity {
        val main = MainScreen.open()
        main.findViewById<View>(com.renrirel.knownuggets.service.AppResources.id.fabPlus).tap()
        Session.idle()
        assertEquals(View.VISIBLE, main.findViewById<View>(com.renrirel.knownuggets.service.AppResources.id.llFabNewIssue).visibility)
        main.findViewById<View>(com.renrirel.knownuggets.service.AppResources.id.fabNewIssue).tap()
        // nextStartedActivity takes the intent the "+" menu started, which must be for
        // IssueReportActivity.
        val report = shadowOf(main).nextStartedActivity
        assertEquals(IssueReportActivity::class.java.name, report.component!!.className)
        // visible() attaches the views, so taps and layout work on the built report.
        val activity = Robolectric.buildActivity(IssueReportActivity::class.java, report).setup().visible().get()
        Session.idle()
        return activity
    }

    /**
     * Collects texts depth-first in child order; an EditText or Button counts as a TextView and is
     * matched first, and any other non-group view yields nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is android.widget.TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun click(view: View) {
        // Each click lands two seconds after the previous one on SystemClock, whose uptime
        // tapFirstRow also reads.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        view.tap()
    }

    private fun tapFirstRow(list: RecyclerView) {
        Session.idle()
        val row = list.getChildAt(0)
        // The touch point sits 10 pixels inside the row's left edge at its vertical middle: a row
        // at top 0 and 120 high is touched at y 60.
        val x = row.left + 10f; val y = row.top + row.height / 2f
        val t = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // Down and up 50 ms apart at the same point make a tap; both events share the down time t.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        Session.idle()
    }

    /**
     * Returns the first RecyclerView found depth-first in child order, checking the view itself
     * first, or null when the tree holds none.
     */
    private fun findRecycler(view: View): RecyclerView? {
        if (view is RecyclerView) return view
        if (view is android.view.ViewGroup) for (i in 0 until view.childCount) findRecycler(view.getChildAt(i))?.let { return it }
        return null
    }
}
