package com.renrirel.knownuggetssdk.socialfeed

import com.renrirel.knownuggets.service.tap
import com.renrirel.knownuggets.service.box
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggets.service.fragments.feed.FeedFragment
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.views.chat.ChatTestData
import com.renrirel.knownuggetssdk.socialfeed.views.SocialFeedDetailActivity
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.activities.MainScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

/** With the social feed on, a feed post with a picture opens its social detail, which shows the picture, and where it is acknowledged (still confirmed when reopened) and commented (the comment is listed; the backend counts it). */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class SocialFeedDetailActivityTest {

    private fun events(db: com.google.firebase.database.FirebaseDatabase) =
        (FeedData.readRoot(db, "analyticsRequest") as Map<*, *>?).orEmpty().values.map { it as Map<*, *> }

    @Test
    fun aFeedPostOpensItsSocialDetailWhereItIsAcknowledgedAndCommented() {
        // The org turns the social feed on in its preferences; the main screen stores it.
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("home", "more"),
            "socialConfig" to mapOf("socialFeed" to true)))
        FeedData.nugget(db, "n1", "Canteen closed", type = "image-text", extra = mapOf("shouldAgree" to true, "notes" to "Use the cafe",
            "preferences" to mapOf("allowComments" to true),
            "payload" to mapOf("images" to listOf(mapOf("url" to "https://cdn.example/c.png", "w" to 1200L, "h" to 800L)))))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Session.idle()
        val list = FeedData.layout(FeedData.tab<FeedFragment>(main).requireView()).findViewById<RecyclerView>(AppResources.id.rvFeed)
        (0 until list.childCount).map { list.getChildAt(it) }.first { FeedData.texts(it).contains("Canteen closed") }.tap()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(SocialFeedDetailActivity::class.java.name, opened.component!!.className)
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)

        val detail = Robolectric.buildActivity(SocialFeedDetailActivity::class.java, opened).setup().get()
        Session.idle()
        val root = FeedData.layout(detail.window.decorView)
        assertTrue(FeedData.texts(root).containsAll(listOf("Canteen closed", "Ada Lee")))
        // The post reads in order: its text above the like row, Confirm above the comment field.
        val at = { id: Int -> box(detail.findViewById(id)) }
        assertTrue(at(com.renrirel.knownuggetssdk.R.id.tvFeedDesc).bottom <= at(AppResources.id.likeLayout).top)
        assertTrue(at(com.renrirel.knownuggetssdk.R.id.confirmButton).bottom <= at(AppResources.id.et_comment_area).top)
        assertTrue(events(db).any { it["event"] == "consumed" && it["nuggetId"] == "n1" })
        // Its picture shows across the post in its own proportions; tapped, it opens full screen.
        val picture = detail.findViewById<View>(com.renrirel.knownuggetssdk.R.id.thumbnail)
        assertTrue(picture.isShown && picture.width > 0 && picture.height == Math.round(picture.width * 800f / 1200f))
        picture.tap()
        assertEquals(listOf("https://cdn.example/c.png"), shadowOf(detail).nextStartedActivity.getStringArrayListExtra("urls"))

        val confirm = detail.findViewById<View>(com.renrirel.knownuggetssdk.R.id.confirmButton)
        assertTrue(confirm.isEnabled)
        confirm.tap()
        Session.idle()
        assertTrue(events(db).any { it["event"] == "agreed" && it["nuggetId"] == "n1" })
        assertTrue(!confirm.isEnabled)

        // The comment field says what it takes.
        assertEquals("Add a comment", detail.findViewById<EditText>(AppResources.id.et_comment_area).hint.toString())
        detail.findViewById<EditText>(AppResources.id.et_comment_area).setText("Noted")
        detail.findViewById<View>(AppResources.id.ib_comment_submit).tap()
        Session.idle()
        val comment = (FeedData.read(db, "comments/n1") as Map<*, *>).values.single() as Map<*, *>
        assertEquals("Noted", comment["comment"])
        assertEquals("Ana Silva", comment["userName"])
        // The post's comment list shows it.
        val comments = detail.findViewById<RecyclerView>(AppResources.id.rv_comments_list)
        assertTrue(ChatTestData.waitFor({ FeedData.layout(detail.window.decorView); FeedData.texts(comments).contains("Noted") }))
        val request = (FeedData.readRoot(db, "commentRequest") as Map<*, *>).values.single() as Map<*, *>
        assertEquals("n1", request["nuggetId"])
        // The backend (stand-in) counts the comments into the nugget, which later loads show.
        assertEquals(1L, FeedData.read(db, "nuggets/general/n1/comments"))

        // Reopened from the main screen's feed, the post reads as confirmed.
        detail.finish()
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Session.idle()
        val rows = FeedData.layout(FeedData.tab<FeedFragment>(again).requireView()).findViewById<RecyclerView>(AppResources.id.rvFeed)
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { FeedData.texts(it).contains("Canteen closed") }.tap()
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        val reopened = Robolectric.buildActivity(SocialFeedDetailActivity::class.java, shadowOf(again).nextStartedActivity).setup().get()
        Session.idle()
        val button = reopened.findViewById<android.widget.TextView>(com.renrirel.knownuggetssdk.R.id.confirmButton)
        assertTrue(button.text.toString(), button.text.contains(reopened.getString(AppResources.string.confirmed)))
    }
}
