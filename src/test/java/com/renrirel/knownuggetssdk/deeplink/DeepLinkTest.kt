/*
 * Checks deep links of the form /dl/{org}/{type}/{id} in three ways. A VIEW intent is resolved
 * through the manifest to the launcher and forwarded to MainActivity.
 * DeepLinkHelper.handleDeeplink turns a path into a notification-style Bundle.
 * AssetDeepLinkHandler picks asset links out of free text. openLink returns whatever MainActivity
 * starts next, or null when it starts nothing. The org node seeded under orgs/{org} is needed for
 * resolution; an org without one yields no bundle.
 */
package com.renrirel.knownuggetssdk.deeplink

import com.renrirel.knownuggets.service.shownRow
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.fragments.forms.MainTabs
import com.renrirel.knownuggets.service.tap
import com.renrirel.knownuggetssdk.activities.PlaylistActivity
import com.renrirel.knownuggetssdk.activities.nuggetDetail.MediaNuggetActivity
import org.robolectric.shadows.ShadowToast
import com.google.firebase.database.FirebaseDatabase
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.activities.nugget.NuggetActivity
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggets.service.activities.onBoarding.light.AuthEntryActivity
import com.renrirel.knownuggets.service.utils.AccountPrefs
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.activities.coursedetail.CourseDetailActivity
import com.renrirel.knownuggetssdk.activities.form.FormViewActivity
import com.renrirel.knownuggetssdk.activities.nuggetDetail.TextNuggetActivity
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm
import com.renrirel.knownuggetssdk.utils.DataUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Deep links `…/dl/{org}/{type}/{id}`: opened through the launcher, and how they are parsed. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DeepLinkTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Writes the org's directory node that link resolution looks up.
     */
    private fun seedOrgNode() {
        FirebaseDatabase.getInstance().reference.child("orgs/${Session.ORG}")
            .setValue(mapOf("orgId" to Session.ORG, "env" to "prod", "name" to "Acme"))
    }

    /** The system hands a tapped link to the activity whose filter takes it: the launcher; returns what the main screen opens. */
    private fun openLink(path: String): Intent? {
        // ACTION_VIEW with CATEGORY_BROWSABLE is what a tapped web link carries. resolveActivity
        // picks the activity from the manifest filters, and that activity must be
        // AuthEntryActivity.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.vendor.example$path"))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        val target = app.packageManager.resolveActivity(link, 0)!!.activityInfo
        assertEquals(AuthEntryActivity::class.java.name, target.name)
        // setClassName makes the intent explicit to the resolved activity; setup takes it through
        // create, start and resume.
        val entry = Robolectric.buildActivity(AuthEntryActivity::class.java, link.setClassName(app, target.name)).setup().get()
        val toMain = shadowOf(entry).nextStartedActivity
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)

        // MainActivity gets the forwarded intent with the link. After the idle, its next started
        // activity is what the link opens, or null.
        val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
        Session.idle()
        return shadowOf(main).nextStartedActivity
    }

    @Test
    fun formAndNuggetLinksOpenedThroughTheLauncherOpenTheirItems() {
        val db = Session.signIn()
        seedOrgNode()
        // A shared user form f1 for this user, for the forms link to find.
        db.reference.child("clientOrganizations/${Session.ORG}/forms/user_forms/${Helper.getUserUid(app)}/f1")
            .setValue(mapOf("isShared" to true, "name" to "Audit"))
        val opened = openLink("/dl/${Session.ORG}/forms/f1")!!
        assertEquals(FormViewActivity::class.java.name, opened.component!!.className)
        // The form arrives as a serialized UserForm extra carrying the key f1.
        assertEquals("f1", (opened.getSerializableExtra("user_form") as UserForm).key)

        // A nugget link opens the nugget with its content.
        FeedData.nugget(db, "n1", "Safety first", type = "text-only", extra = mapOf("notes" to "Wear gloves"))
        // A "general" link opens NuggetActivity, which then starts the text nugget screen for a
        // text-only nugget.
        val nugget = MainScreen.start<NuggetActivity>(openLink("/dl/${Session.ORG}/general/n1")!!)
        val text = MainScreen.start<TextNuggetActivity>(shadowOf(nugget).nextStartedActivity)
        // The text screen shows the nugget's name and its author's name.
        assertTrue(FeedData.texts(text.window.decorView).containsAll(listOf("Safety first", "Ada Lee")))

        // A course link opens the course on its lessons.
        FeedData.org(db).child("nuggets/course/crs1").setValue(mapOf("name" to "Safety 101", "description" to "Basics",
            "nuggets" to mapOf("n1" to mapOf("classificationType" to "general", "order" to 1L))))
        // Shares crs1 with the signed-in user so the course link finds it.
        FeedData.share(db, "crs1", "course", listOf(FeedData.UID))
        val link = openLink("/dl/${Session.ORG}/course/crs1")
        val course = Robolectric.buildActivity(CourseDetailActivity::class.java, link).setup()
        Session.idle()
        assertEquals("Safety 101", course.get().findViewById<TextView>(AppResources.id.course_detail_title).text.toString())

        // Its one lesson read, the course is done and leaves the feed: the link opens it from the completed courses.
        val lessons = course.get().findViewById<RecyclerView>(AppResources.id.course_detail_recycler_view)
        // Tapping the first lesson goes through PlaylistActivity to the media screen, which counts
        // the lesson as read.
        lessons.shownRow(0).findViewById<View>(AppResources.id.row_course_parent_layout).tap()
        MainScreen.start<MediaNuggetActivity>(shadowOf(MainScreen.start<PlaylistActivity>(shadowOf(course.get()).nextStartedActivity)).nextStartedActivity)
        // Pausing and resuming the course screen lets it pick up the completion.
        course.pause().resume()
        Session.idle()
        val completed = openLink("/dl/${Session.ORG}/course/crs1")!!
        // The same link now carries courseType "completed".
        assertEquals("completed", completed.getStringExtra("courseType"))
        assertEquals("Safety 101", MainScreen.start<CourseDetailActivity>(completed).findViewById<TextView>(AppResources.id.course_detail_title).text.toString())
        // A course that is gone says so, as the notification list does.
        assertEquals(null, openLink("/dl/${Session.ORG}/course/crs9"))
        assertEquals(app.getString(AppResources.string.content_not_available), ShadowToast.getTextOfLatestToast())
    }

    /** Path segments and classifications become the notification extras MainActivity routes on. */
    @Test
    fun linkPathsResolveToNotificationExtras() {
        Session.signIn()
        seedOrgNode()
        // Only onDeepLinkSuccess is overridden, so a failed resolution leaves the result null.
        fun resolve(path: String): Bundle? {
            var result: Bundle? = null
            // The host differs from the one openLink uses; the assertions depend only on the path.
            DeepLinkHelper.handleDeeplink(app, Uri.parse("https://app.example$path"), object : DeepLinkCallback {
                override fun onDeepLinkSuccess(bundle: Bundle) { result = bundle }
            })
            Session.idle()
            return result
        }
        val guide = resolve("/dl/${Session.ORG}/guides/g1")!!
        assertEquals("guides", guide.getString("type"))
        // "guides" resolves with classificationType "sop".
        assertEquals("sop", guide.getString("classificationType"))
        assertEquals("g1", guide.getString("nuggetId"))
        // notificationForOrg is the current database key from AccountPrefs.
        assertEquals(AccountPrefs.getCurrentDbKey(), guide.getString("notificationForOrg"))
        // "courses" and "course" map to different types, and an unknown section still resolves,
        // with an empty type.
        assertEquals("new_lms_shared", resolve("/dl/${Session.ORG}/courses/c1")!!.getString("type"))
        assertEquals("new_course_shared", resolve("/dl/${Session.ORG}/course/c1")!!.getString("type"))
        assertEquals("", resolve("/dl/${Session.ORG}/unknown/x1")!!.getString("type"))
        // An org with no node in the directory resolves nothing.
        assertEquals(null, resolve("/dl/nowhere/forms/f1"))
    }

    /** Asset links inside text: the id is cleaned; other orgs, other sections and a missing id are errors. */
    @Test
    fun assetLinksAreFoundOnlyForTheCurrentOrg() {
        // Makes "o1" the current org, so only o1 asset links are accepted.
        DataUtils.setCurrentScoobyOrgId(app, "o1")
        val found = mutableListOf<String>()
        val errors = mutableListOf<String>()
        val callback = object : AssetDeepLinkHandler.AssetDeepLinkCallback {
            override fun onAssetDeepLinkError(error: String) { errors.add(error) }
            override fun onAssetDeepLinkFound(assetId: String, orgId: String, fullUrl: String) { found.add("$orgId:$assetId") }
        }
        // The quotes and the ")." around the link are dropped, so the id found is "a-9".
        assertTrue(AssetDeepLinkHandler.validateAndHandleAssetUrl(app, "see \"https://x.io/dl/o1/asset/a-9).\" now", callback))
        assertEquals(listOf("o1:a-9"), found)
        // A link for another org returns false and reports the full link as the error.
        assertFalse(AssetDeepLinkHandler.validateAndHandleAssetUrl(app, "https://x.io/dl/o2/asset/a1", callback))
        // A link with nothing after /asset/ reports "Asset ID not found in URL".
        assertTrue(AssetDeepLinkHandler.validateAndHandleAssetUrl(app, "https://x.io/dl/o1/asset/", callback))
        assertEquals(listOf("https://x.io/dl/o2/asset/a1", "Asset ID not found in URL"), errors)
    }
}
