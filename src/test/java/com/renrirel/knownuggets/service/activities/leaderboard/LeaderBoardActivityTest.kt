package com.renrirel.knownuggets.service.activities.leaderboard

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.views.chat.ChatTestData
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.read
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.seed
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.texts
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 67: the leaderboard asks the backend for the ranked users a page at a time and numbers them in order. */
@RunWith(RobolectricTestRunner::class)
class LeaderBoardActivityTest {

    private val answered = HashSet<String>()

    /** Plays the backend: answers the one open leaderboard request with [users]; returns that request. */
    @Suppress("UNCHECKED_CAST")
    private fun answer(users: List<Map<String, Any>>): Map<String, Any?> {
        val requests = read("leaderboardRequest/request") as Map<String, Map<String, Any?>>
        val (key, request) = requests.entries.single { it.key !in answered }
        answered.add(key)
        seed("leaderboardRequest/response/$key", mapOf("results" to users))
        return request
    }

    private fun ranked(first: Int, count: Int) = (first until first + count).map {
        mapOf("firstName" to "User", "lastName" to "$it", "designation" to "Nurse", "score" to 1000 - it)
    }

    private fun row(list: RecyclerView, position: Int): List<String> {
        list.scrollToPosition(position)
        assertTrue(waitFor({ list.findViewHolderForAdapterPosition(position) != null }))
        return texts(list.findViewHolderForAdapterPosition(position)!!.itemView)
    }

    @Test
    fun showsTheRankedUsersOfTheOrg() {
        ChatTestData.signInWithColleagues()
        val activity = Robolectric.buildActivity(LeaderBoardActivity::class.java).setup().get()
        assertEquals(activity.getString(com.renrirel.knownuggets.service.AppResources.string.leaderboard),
            activity.findViewById<TextView>(com.renrirel.knownuggets.service.AppResources.id.tvToolbarTitle).text.toString())
        val request = answer(listOf(
            mapOf("firstName" to "Bruno", "lastName" to "Costa", "designation" to "Nurse", "score" to 120),
            mapOf("firstName" to "Ana", "lastName" to "Silva", "designation" to "Head nurse", "score" to 95)))
        assertEquals(Session.ORG, request["organization"])
        assertEquals(0L, request["skip"])
        assertEquals(10L, request["length"])

        val list = activity.findViewById<RecyclerView>(AppResources.id.rvLeaderBoard)
        assertEquals(View.GONE, activity.findViewById<View>(AppResources.id.progressBar).visibility)
        assertTrue(row(list, 0).containsAll(listOf("1", "Bruno Costa", "Nurse", "120")))
        assertTrue(row(list, 1).containsAll(listOf("2", "Ana Silva", "Head nurse", "95")))
    }

    @Test
    fun scrollingToTheEndLoadsTheNextPageAndRanksContinue() {
        ChatTestData.signInWithColleagues()
        val activity = Robolectric.buildActivity(LeaderBoardActivity::class.java).setup().get()
        answer(ranked(1, 10))
        val list = activity.findViewById<RecyclerView>(AppResources.id.rvLeaderBoard)
        assertTrue(waitFor({ list.adapter!!.itemCount == 11 }))

        list.scrollBy(0, 100_000)
        waitFor()
        // The next page starts after the ten users shown (the progress row is no user).
        assertEquals(10L, answer(ranked(11, 2))["skip"])
        assertTrue(waitFor({ list.adapter!!.itemCount == 12 }))
        assertTrue(row(list, 9).containsAll(listOf("10", "User 10")))
        assertTrue(row(list, 10).containsAll(listOf("11", "User 11")))
        assertTrue(row(list, 11).containsAll(listOf("12", "User 12")))

        // A short page was the last: scrolling on asks for nothing more.
        list.scrollBy(0, -500)
        list.scrollBy(0, 100_000)
        waitFor()
        @Suppress("UNCHECKED_CAST")
        assertEquals(2, (read("leaderboardRequest/request") as Map<String, Any>).size)
    }
}
