package com.renrirel.knownuggets.service.activities.search

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.activities.nuggetDetail.TextNuggetActivity
import com.renrirel.knownuggetssdk.views.chat.ChatTestData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A search from the drawer's row is sent as an RPC request, the backend's answer is listed, and a result opens with its author. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SearchActivityTest {

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the bar's back arrow read as drawn
    fun aSearchWritesItsRequestAndListsTheAnswer() {
        val db = MainScreen.signInWithOrg()
        FeedData.nugget(db, "n1", "Safety first", type = "text-only")
        FeedData.nugget(db, "n2", "Fire drill", type = "text-only")
        val activity = MainScreen.start<SearchActivity>(MainScreen.drawerRow(MainScreen.open(), "Search"))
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

        // The tapped result opens with its author's name, as from the feed.
        val list = FeedData.layout(activity.window.decorView).findViewById<RecyclerView>(AppResources.id.rvSearchList)
        ChatTestData.clickRow(list.getChildAt(0))
        Session.idle()
        val opened = shadowOf(activity).nextStartedActivity
        val nugget = Robolectric.buildActivity(TextNuggetActivity::class.java, opened).setup().get()
        Session.idle()
        assertTrue(FeedData.texts(nugget.window.decorView).contains("Ada Lee"))
        MainScreen.barAndBack(activity, "Search")
    }

    /** An issue reported without a severity (the report form writes none when none is picked) is listed by a search that finds it. */
    @Test
    fun aSearchListsAnIssueReportedWithoutASeverity() {
        val db = MainScreen.signInWithOrg()
        FeedData.nugget(db, "i1", "Spill in aisle 3", type = "incident-text-only", classification = "tasklist",
            extra = mapOf("status" to "open", "incidentType" to "Hazard"))
        val activity = MainScreen.start<SearchActivity>(MainScreen.drawerRow(MainScreen.open(), "Search"))
        val field = activity.findViewById<EditText>(AppResources.id.etSearch)
        field.setText("spill")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Session.idle()
        val texts = ChatTestData.texts(FeedData.layout(activity.window.decorView))
        assertTrue(texts.toString(), texts.contains("Spill in aisle 3"))
        assertTrue(texts.toString(), texts.contains("Hazard"))
    }
}
