package com.renrirel.knownuggets.service.fragments.sop

import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import androidx.recyclerview.widget.RecyclerView
import app.feed.adapter.FeedListAdapter
import com.renrirel.knownuggetssdk.AppResources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 19: the SOP tab lists the org-wide and the user's SOPs, not the announcement feed. */
@RunWith(RobolectricTestRunner::class)
class SOPFragmentTest {

    @Test
    fun theSopTabListsSopsForAllAndForTheUser() {
        val db = Session.signIn()
        FeedData.nugget(db, "s1", "Lockout procedure", type = "pdf-only", classification = "sop", feedOwner = "all")
        FeedData.nugget(db, "s2", "Store opening", type = "text-only", classification = "sop", createdAt = FeedData.T0 + 1000)
        FeedData.nugget(db, "n1", "Safety first", type = "text-only")
        val main = FeedData.main("sop")
        val view = FeedData.layout(FeedData.tab<SOPFragment>(main).requireView())
        // The newest SOP is the first row shown; the list holds both, newest first.
        assertTrue(FeedData.texts(view).contains("Store opening"))
        val rows = (view.findViewById<RecyclerView>(AppResources.id.rvFeed).adapter as FeedListAdapter).filteredFeedItems
        assertEquals(listOf("Store opening", "Lockout procedure"), rows.map { it.nugget.name })
    }
}
