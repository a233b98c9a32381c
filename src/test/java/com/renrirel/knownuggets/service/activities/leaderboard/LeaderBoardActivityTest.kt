package com.renrirel.knownuggets.service.activities.leaderboard

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.views.chat.ChatTestData
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.read
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.seed
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.texts
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.uid
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.ORG_PATH
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The leaderboard (drawer "Leaderboard") asks the backend for the users ranked by points a page at a time and numbers them in order. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class LeaderBoardActivityTest {

    /** A points event as the app logs it for [user] (GamificationPopupUtils: userEvents/{nugget}-{user}-{event}). */
    private fun points(user: String, nugget: String, points: Int) = seed("userEvents/$nugget-$user-consumed", mapOf(
        "classificationType" to "general", "organization" to Session.ORG, "userId" to user, "nuggetId" to nugget,
        "event" to "consumed", "createdAt" to 1_000L, "points" to points, "subType" to "text"))

    /** The leaderboard requests written so far. */
    @Suppress("UNCHECKED_CAST")
    private fun requests() = (read("leaderboardRequest/request") as Map<String, Map<String, Any?>>).values.toList()

    private fun row(list: RecyclerView, position: Int): List<String> {
        list.scrollToPosition(position)
        assertTrue(waitFor({ list.findViewHolderForAdapterPosition(position) != null }))
        return texts(list.findViewHolderForAdapterPosition(position)!!.itemView)
    }

    /** Signs in with two colleagues (u2 Bruno Costa, u3 Carla Dias) to an org that shows the leaderboard. */
    private fun signIn() {
        ChatTestData.db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + ("isLeaderboard" to true),
            user = ChatTestData.user("Ana", "Silva"))
        seed("$ORG_PATH/users/u2", ChatTestData.user("Bruno", "Costa"))
        seed("$ORG_PATH/users/u3", ChatTestData.user("Carla", "Dias"))
    }

    /** The main screen's drawer row opens the leaderboard. */
    private fun open() = MainScreen.start<LeaderBoardActivity>(MainScreen.drawerRow(MainScreen.open(), "Leaderboard"))

    @Test
    fun showsTheRankedUsersOfTheOrg() {
        signIn()
        seed("$ORG_PATH/users/${uid()}/designation", "Head nurse")
        points("u2", "n1", 100)
        points("u2", "n2", 20)
        points(uid(), "n1", 95)
        val activity = open()
        assertEquals(activity.getString(com.renrirel.knownuggets.service.AppResources.string.leaderboard),
            activity.findViewById<TextView>(com.renrirel.knownuggets.service.AppResources.id.tvToolbarTitle).text.toString())
        val request = requests().single()
        assertEquals(Session.ORG, request["organization"])
        assertEquals(0L, request["skip"])
        assertEquals(10L, request["length"])

        // The backend (stand-in) ranks the org's users by the points of their logged events.
        val list = activity.findViewById<RecyclerView>(AppResources.id.rvLeaderBoard)
        assertTrue(waitFor({ list.adapter!!.itemCount >= 3 }))
        assertEquals(View.GONE, activity.findViewById<View>(AppResources.id.progressBar).visibility)
        assertTrue(row(list, 0).containsAll(listOf("1", "Bruno Costa", "Nurse", "120")))
        assertTrue(row(list, 1).containsAll(listOf("2", "Ana Silva", "Head nurse", "95")))
        assertTrue(row(list, 2).containsAll(listOf("3", "Carla Dias", "0")))
    }

    @Test
    fun scrollingToTheEndLoadsTheNextPageAndRanksContinue() {
        signIn()
        seed("$ORG_PATH/users/u2", null)
        seed("$ORG_PATH/users/u3", null)
        (1..11).forEach {
            seed("$ORG_PATH/users/r$it", mapOf("firstName" to "User", "lastName" to "$it", "designation" to "Nurse", "isActive" to true))
            points("r$it", "n1", 1000 - it)
        }
        val activity = open()
        val list = activity.findViewById<RecyclerView>(AppResources.id.rvLeaderBoard)
        assertTrue(waitFor({ list.adapter!!.itemCount == 11 }))

        list.scrollBy(0, 100_000)
        waitFor()
        // The next page starts after the ten users shown (the progress row is no user).
        assertEquals(setOf(0L, 10L), requests().map { it["skip"] }.toSet())
        assertTrue(waitFor({ list.adapter!!.itemCount == 12 }))
        assertTrue(row(list, 9).containsAll(listOf("10", "User 10")))
        assertTrue(row(list, 10).containsAll(listOf("11", "User 11")))
        assertTrue(row(list, 11).containsAll(listOf("12", "Ana Silva", "0")))

        // A short page was the last: scrolling on asks for nothing more.
        list.scrollBy(0, -500)
        list.scrollBy(0, 100_000)
        waitFor()
        assertEquals(2, requests().size)
    }
}
