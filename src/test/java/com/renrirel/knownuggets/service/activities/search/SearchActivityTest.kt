package com.renrirel.knownuggets.service.activities.search

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggetssdk.AppResources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 18: a search is sent as an RPC request and the backend's answer is listed. */
@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    @Test
    fun aSearchWritesItsRequestAndListsTheAnswer() {
        val db = Session.signIn()
        FeedData.nugget(db, "n1", "Safety first", type = "text-only")
        FeedData.nugget(db, "n2", "Fire drill", type = "text-only")
        FeedData.profile(db)
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val field = activity.findViewById<EditText>(AppResources.id.etSearch)
        field.setText("safety")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Session.idle()

        val requests = FeedData.readRoot(db, "RPC/search/request") as Map<*, *>
        val request = requests.values.single()
        assertEquals("safety", (request as Map<*, *>)["query"])
        assertEquals(Session.ORG, request["organization"])
        assertEquals("safety", ((FeedData.readRoot(db, "searchLogRequest") as Map<*, *>).values.single() as Map<*, *>)["keywords"])

        // The backend (stand-in) answers from the user's feed: only the nugget whose name holds the query.
        val texts = FeedData.texts(FeedData.layout(activity.window.decorView))
        assertFalse(texts.toString(), texts.contains("Fire drill"))
        assertTrue(texts.toString(), texts.contains("Safety first"))
    }
}
