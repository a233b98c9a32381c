/*
 * Checks the SOP tab on a phone-sized main screen. It seeds an org with two SOP nuggets, one plain
 * nugget and two Firestore categories, then idles Session so the data reaches the SOPFragment. It
 * reads the rows from the FeedListAdapter's filteredFeedItems, not only from the rows laid out on
 * screen. It then taps the Safety category chip and reads that list again.
 */
package com.renrirel.knownuggets.service.fragments.sop

import com.renrirel.knownuggets.service.tap
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import androidx.recyclerview.widget.RecyclerView
import app.feed.adapter.FeedListAdapter
import com.renrirel.knownuggetssdk.AppResources
import android.os.Looper
import android.view.View
import com.google.firebase.firestore.FirebaseFirestore
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.views.categories.KNCategories
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The SOP tab lists the org-wide and the user's SOPs, not the announcement feed, and filters them by category. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SOPFragmentTest {

    @Test
    fun theSopTabListsSopsForAllAndForTheUser() {
        // Map plus keeps the right-hand value on clashing keys, so these two entries replace any
        // defaults of the same name.
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("sop", "more"), "isCategory" to true))
        // The categoryId values here must match the Firestore category document ids written below.
        FeedData.nugget(db, "s1", "Lockout procedure", type = "pdf-only", classification = "sop", feedOwner = "all",
            extra = mapOf("categoryId" to "safety"))
        // s2 is stamped 1000 ms after FeedData.T0, and the order asserted below puts it ahead of
        // s1.
        FeedData.nugget(db, "s2", "Store opening", type = "text-only", classification = "sop", createdAt = FeedData.T0 + 1000,
            extra = mapOf("categoryId" to "opening"))
        // The org's SOP categories, in Firestore as the dashboard keeps them.
        val categories = FirebaseFirestore.getInstance(KnowNuggetsSDK.getInstance().firebaseApp!!)
            .collection("clientOrganizations").document(Session.ORG).collection("nuggetCategories")
        // Both categories are active; createdAt 1 and 2 set them apart by time.
        categories.document("safety").set(mapOf("name" to "Safety", "isActive" to true, "createdAt" to 1L))
        categories.document("opening").set(mapOf("name" to "Opening", "isActive" to true, "createdAt" to 2L))
        // n1 has no sop classification, and the two-row assertion below shows that it stays out of
        // this list.
        FeedData.nugget(db, "n1", "Safety first", type = "text-only")
        // setup() takes the activity through create, start and resume, so its tabs exist before
        // the data is read.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets the pending database and Firestore callbacks reach the views before anything is
        // asserted.
        Session.idle()
        val view = FeedData.tab<SOPFragment>(main).requireView()
        // Its search box says what it does.
        assertEquals("Search", view.findViewById<android.widget.EditText>(AppResources.id.etSearch).hint.toString())
        // The newest SOP is the first row shown; the list holds both, newest first.
        assertTrue(FeedData.texts(view).contains("Store opening"))
        // filteredFeedItems is what the adapter shows after filtering, so rows below the fold
        // count too.
        val rows = (view.findViewById<RecyclerView>(AppResources.id.rvFeed).adapter as FeedListAdapter).filteredFeedItems
        assertEquals(listOf("Store opening", "Lockout procedure"), rows.map { it.nugget.name })

        // Picking a category asks the backend (stand-in), which answers with that category's SOPs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Only the chips laid out as children are searched, so the Safety chip must be on screen
        // after the one-second idle.
        val chips = view.findViewById<KNCategories>(AppResources.id.kn_categories).findViewById<RecyclerView>(AppResources.id.list)
        (0 until chips.childCount).map { chips.getChildAt(it) }.first { FeedData.texts(it).contains("Safety") }
            .findViewById<View>(AppResources.id.container).tap()
        // Gives the category request time to answer before the list is read again.
        Session.idle()
        // Read afresh because rows holds the list from before the tap.
        val filtered = (view.findViewById<RecyclerView>(AppResources.id.rvFeed).adapter as FeedListAdapter).filteredFeedItems
        // Only s1 carries categoryId safety, so one row remains.
        assertEquals(listOf("Lockout procedure"), filtered.map { it.nugget.name })
    }
}
