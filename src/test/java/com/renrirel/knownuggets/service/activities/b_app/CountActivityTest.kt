/*
 * Drives CountActivity and StoriesTesterActivity under Robolectric against a signed-in test
 * database, checking what each screen shows or launches. The first test writes the user's unread
 * count, builds the activity, then alternates database writes with Session.idle() so listener
 * callbacks land before each assertion. It then taps the form, announcement and language controls
 * in turn, and checks the intents they queue or the data they write through read. The second test
 * seeds one bites nugget and polls until the stories view lists its title.
 */
package com.renrirel.knownuggets.service.activities.b_app

import com.renrirel.knownuggets.service.tap
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggets.service.R
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.activities.form.FormViewActivity
import com.renrirel.knownuggetssdk.activities.nuggetDetail.TextNuggetActivity
import com.renrirel.knownuggetssdk.views.chat.ChatTestData
import com.renrirel.knownuggetssdk.views.stories.data.StoryDataHolder
import counts.UserCountTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** The SDK harness: live feed count, a form and an announcement launched by id, the user's language set; the stories tester lists the bites shared with me. */
@RunWith(RobolectricTestRunner::class)
class CountActivityTest {

    /**
     * Database path of the signed-in user's record under org1; the language check reads its lang
     * child.
     */
    private fun userPath() = "clientOrganizations/org1/users/" + Helper.getUserUid(RuntimeEnvironment.getApplication())

    /**
     * Reads a node once: the listener copies the snapshot value into a local, and Session.idle()
     * is called so that callback runs before returning; if the read is cancelled the result stays
     * null.
     */
    private fun read(ref: DatabaseReference): Any? {
        var value: Any? = null
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
            override fun onCancelled(error: DatabaseError) {}
        })
        Session.idle()
        return value
    }

    @Test
    fun countsFormsAndLanguageThroughTheSdk() {
        // Called at the start and again at the end, so the tracker's feed-count listener is
        // stopped on both sides of this test.
        UserCountTracker.stopUserFeedCountListener()
        val db = Session.signIn()
        val counts = db.reference.child("clientOrganizations/org1/userCounts/" +
            Helper.getUserUid(RuntimeEnvironment.getApplication()) + "/general/notConsumed")
        counts.setValue(3)
        val activity = Robolectric.buildActivity(CountActivity::class.java).setup().get()
        Session.idle()
        val count = activity.findViewById<TextView>(R.id.tvCount)
        assertEquals("Total unconsumed feed count : 3", count.text.toString())
        // A second write after the screen is up checks that the text follows later changes, not
        // only the first value: 3 becomes 4.
        counts.setValue(4)
        Session.idle()
        assertEquals("Total unconsumed feed count : 4", count.text.toString())

        // A blank id launches nothing; a form id opens the form screen.
        activity.findViewById<EditText>(R.id.etForm).setText("  ")
        activity.findViewById<View>(R.id.tvForm).tap()
        // Two spaces count as blank, so no intent is queued and nextStartedActivity is null.
        assertNull(shadowOf(activity).nextStartedActivity)
        activity.findViewById<EditText>(R.id.etForm).setText(" form-7 ")
        activity.findViewById<View>(R.id.tvForm).tap()
        val form = shadowOf(activity).nextStartedActivity
        assertEquals(FormViewActivity::class.java.name, form.component!!.className)
        // The padded input arrives trimmed: " form-7 " becomes "form-7".
        assertEquals("form-7", form.getStringExtra("formAliasId"))
        // A blank pin count is ignored, as a blank id is.
        activity.findViewById<View>(R.id.tv_pin_nug).tap()

        // An announcement's id opens it on its own page.
        FeedData.nugget(db, "n1", "Canteen closed", type = "text-only")
        activity.findViewById<EditText>(R.id.etNugget).setText("n1")
        activity.findViewById<View>(R.id.tvNugget).tap()
        Session.idle()
        // The page is built from the intent the tap queued, so it shows whatever that intent
        // names.
        val page = Robolectric.buildActivity(TextNuggetActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        Session.idle()
        assertTrue(FeedData.texts(page.window.decorView).contains("Canteen closed"))

        activity.findViewById<EditText>(R.id.et_lang).setText("es")
        activity.findViewById<View>(R.id.tv_lang).tap()
        Session.idle()
        // One entered code fills both keys of the stored lang map.
        assertEquals(mapOf("content" to "es", "sdk" to "es"), read(db.reference.child(userPath() + "/lang")))
        UserCountTracker.stopUserFeedCountListener()
    }

    /**
     * Runs with a 411dp by 891dp screen configuration.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun theStoriesTesterListsTheBitesSharedWithMe() {
        val db = MainScreen.signInWithOrg()
        FeedData.nugget(db, "b1", "Lift safely", type = "bites", classification = "bites",
            extra = mapOf("payload" to mapOf("c1" to mapOf("order" to 0, "type" to "image", "url" to "https://img.local/1.jpg"))))
        // The list lives on the holder rather than on an instance, so it is cleared before the
        // activity is built to keep entries from earlier tests out.
        StoryDataHolder.storiesFeedList.clear()
        val activity = Robolectric.buildActivity(StoriesTesterActivity::class.java).setup().get()
        // The bites' nuggets are fetched in the background.
        assertTrue(ChatTestData.waitFor({ FeedData.texts(FeedData.layout(activity.bitesView!!)).contains("Lift safely") }))
    }
}
