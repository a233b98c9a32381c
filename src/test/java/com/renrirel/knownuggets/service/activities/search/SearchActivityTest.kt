package com.renrirel.knownuggets.service.activities.search

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggetssdk.AppResources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 18: a search is sent as an RPC request and its answer is listed. */
@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    @Test
    fun aSearchWritesItsRequestAndListsTheAnswer() {
        val db = Session.signIn()
        FeedData.nugget(db, "n1", "Safety first", type = "text-only")
        FeedData.profile(db)
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val field = activity.findViewById<EditText>(AppResources.id.etSearch)
        field.setText("safety")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Session.idle()

        val requests = FeedData.readRoot(db, "RPC/search/request") as Map<*, *>
        val (key, request) = requests.entries.single()
        assertEquals("safety", (request as Map<*, *>)["query"])
        assertEquals(Session.ORG, request["organization"])
        assertEquals("safety", ((FeedData.readRoot(db, "searchLogRequest") as Map<*, *>).values.single() as Map<*, *>)["keywords"])

        // The search backend answers at the request's key.
        db.reference.child("RPC/search/response/$key").setValue(mapOf("success" to true, "results" to listOf(mapOf(
            "id" to "n1", "name" to "Safety first", "type" to "text-only", "classificationType" to "general",
            "author" to FeedData.AUTHOR, "organization" to Session.ORG, "createdAt" to FeedData.T0))))
        Session.idle()
        val texts = FeedData.texts(FeedData.layout(activity.window.decorView))
        assertTrue(texts.toString(), texts.contains("Safety first"))
    }
}
