/*
 * Checks how NuggetUtils.onNuggetItemClicked turns a tapped item's type, classification and bundle
 * into the screen it starts and the extras that screen gets. Each test builds a bundle around one
 * nugget keyed "n1", calls the router through open, then reads the intent Robolectric recorded.
 * The SharePrefUtils "kn_social_feed" flag chooses between routing by type and opening the social
 * detail, so setUp turns it off and only the social test turns it on. Issues and shared tasks pass
 * their nugget through NuggetPayloadHolder, which the tests drain after each launch.
 */
package com.renrirel.knownuggetssdk.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.renrirel.knownuggetssdk.activities.PlaylistActivity
import com.renrirel.knownuggetssdk.activities.coursedetail.CourseDetailActivity
import com.renrirel.knownuggetssdk.activities.form.FormViewActivity
import com.renrirel.knownuggetssdk.activities.nuggetDetail.IssueActivity
import com.renrirel.knownuggetssdk.activities.nuggetDetail.MediaNuggetActivity
import com.renrirel.knownuggetssdk.activities.nuggetDetail.PDFNuggetActivity
import com.renrirel.knownuggetssdk.activities.nuggetDetail.ScormActivity
import com.renrirel.knownuggetssdk.activities.nuggetDetail.TextImageNuggetActivity
import com.renrirel.knownuggetssdk.activities.nuggetDetail.TextNuggetActivity
import com.renrirel.knownuggetssdk.activities.nuggetDetail.VerticalNuggetActivity
import com.renrirel.knownuggetssdk.activities.nuggetDetail.VideoNuggetActivity
import com.renrirel.knownuggetssdk.activities.nuggetDetail.YoutubeNuggetIFrameActivity
import com.renrirel.knownuggetssdk.activities.taskdetailnew.TaskDetailNewActivity
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.modelClasses.User
import com.renrirel.knownuggetssdk.modelClasses.course.CourseDetail
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm
import com.renrirel.knownuggetssdk.socialfeed.views.SocialFeedDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The routing rules the feed, search, notifications and pinned items rest on. */
@RunWith(RobolectricTestRunner::class)
class NuggetUtilsTest {

    /**
     * Host whose recorded launches the tests read back; a fresh one is built for every test.
     */
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // setup() takes the activity through create, start and resume, so it can start other
        // screens.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Off, every item is routed by its type; the social-feed test turns it on itself.
        SharePrefUtils.set(activity, "Knownuggets", "kn_social_feed", false)
        // Runs posted main-looper work, including delayed work due within three seconds, before
        // any test starts.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
    }

    /**
     * Every intent's nugget extra, form id and course title can be checked against the key "n1"
     * and the name "Safety first".
     */
    private fun nugget(type: String) = Nugget().apply {
        key = "n1"; name = "Safety first"; this.type = type; classificationType = "general"; nuggets = hashMapOf()
    }

    /**
     * The author and isLiked values reach only the social detail's Feed, where the last test reads
     * them back as "Ada" and true.
     */
    private fun bundle(type: String, classification: String = "general") = Bundle().apply {
        putSerializable("nugget", nugget(type)); putString("classificationType", classification)
        putSerializable("author", User().apply { firstName = "Ada" }); putBoolean("isLiked", true)
    }

    private fun open(type: String, classification: String = "general"): Intent? {
        NuggetUtils.onNuggetItemClicked(activity, type, bundle(type, classification))
        // nextStartedActivity removes the intent it returns and gives null when nothing started,
        // so each call sees only its own launch.
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun eachNuggetTypeOpensItsScreenWithItsTypeExtra() {
        // Each type maps to its expected screen and "type" extra; a null extra means that screen
        // gets none, since getStringExtra returns null. For example, "audio-only" and
        // "image-audio" share MediaNuggetActivity and differ only as "AUD" and "AI".
        mapOf("text-only" to (TextNuggetActivity::class.java to "TXT"), "image-text" to (TextImageNuggetActivity::class.java to "IMGTXT"),
            "audio-only" to (MediaNuggetActivity::class.java to "AUD"), "image-audio" to (MediaNuggetActivity::class.java to "AI"),
            "video-only" to (VideoNuggetActivity::class.java to "VID"), "banner-image" to (VerticalNuggetActivity::class.java to "banner-image"),
            "pdf-only" to (PDFNuggetActivity::class.java to null), "playlist" to (PlaylistActivity::class.java to null),
            "youtube" to (YoutubeNuggetIFrameActivity::class.java to null), "scorm" to (ScormActivity::class.java to null),
        ).forEach { (type, expected) ->
            val intent = open(type)!!
            assertEquals(type, expected.first.name, intent.component!!.className)
            assertEquals(type, expected.second, intent.getStringExtra("type"))
            assertEquals(type, "n1", (intent.getSerializableExtra("nugget") as Nugget).key)
        }
        // A type no screen handles (quiz and tasks open NuggetActivity from the feed itself) opens nothing.
        assertNull(open("quiz"))
    }

    @Test
    fun issuesAndSharedTasksHandTheirNuggetOverThroughTheHolder() {
        for ((type, screen) in listOf("incident-text-only" to IssueActivity::class.java, "incident-video-only" to IssueActivity::class.java,
                "shared_task" to TaskDetailNewActivity::class.java)) {
            val intent = open(type)!!
            assertEquals(type, screen.name, intent.component!!.className)
            // The nugget is left out of the extras; the flag tells the screen to take it from the
            // holder instead.
            assertFalse(intent.hasExtra("nugget"))
            assertTrue(intent.getBooleanExtra("nuggetFromHolder", false))
            // Reading the holder on every pass also empties it before the next type is opened.
            assertEquals("n1", NuggetPayloadHolder.consume()!!.key)
        }
        // Any incident type gets the "issue" type extra, checked here on one not in the loop.
        assertEquals("issue", open("incident-image-text")!!.getStringExtra("type"))
        // Takes back the nugget this launch left in the holder.
        NuggetPayloadHolder.consume()
    }

    @Test
    fun formsAndCoursesOpenTheirScreensBuiltFromTheNugget() {
        val form = open("form")!!
        assertEquals(FormViewActivity::class.java.name, form.component!!.className)
        // The form id is the nugget's key, and the UserForm sent along takes the nugget's name.
        assertEquals("n1", form.getStringExtra("form_id"))
        assertTrue(form.getBooleanExtra("isNew", false))
        assertEquals("Safety first", (form.getSerializableExtra("user_form") as UserForm).name)
        // Without a nugget no form opens.
        NuggetUtils.onNuggetItemClicked(activity, "forms", Bundle())
        assertNull(shadowOf(activity).nextStartedActivity)

        val course = open("course")!!
        assertEquals(CourseDetailActivity::class.java.name, course.component!!.className)
        // Courses always open as "myCourses", with a CourseDetail titled after the nugget.
        assertEquals("myCourses", course.getStringExtra("courseType"))
        assertEquals("Safety first", (course.getSerializableExtra("courseDetail") as CourseDetail).title)
    }

    @Test
    fun withTheSocialFeedOnGeneralItemsOpenTheSocialDetailAtMostOncePerTwoSeconds() {
        SharePrefUtils.set(activity, "Knownuggets", "kn_social_feed", true)
        // Other classifications keep their own screen.
        assertEquals(TextNuggetActivity::class.java.name, open("text-only", "training")!!.component!!.className)

        val social = open("text-only")!!
        assertEquals(SocialFeedDetailActivity::class.java.name, social.component!!.className)
        val feed = social.getSerializableExtra("feed") as Feed
        assertEquals("n1", feed.nugget.key)
        assertEquals("Ada", feed.author.firstName)
        assertTrue(feed.isLiked)
        // The default of true would come back if the extra were absent, so false shows it is set
        // to false.
        assertFalse(social.getBooleanExtra("isConsumed", true))
        // A second tap during the launch does not open the social detail again; it is routed by type.
        assertEquals(TextImageNuggetActivity::class.java.name, open("image-text")!!.component!!.className)
        // Two seconds later the social detail opens again for the same item.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(SocialFeedDetailActivity::class.java.name, open("image-text")!!.component!!.className)
        // Lets the newly started two-second window run out before the test ends.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
    }
}
