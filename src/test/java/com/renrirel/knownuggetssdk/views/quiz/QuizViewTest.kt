package com.renrirel.knownuggetssdk.views.quiz

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.activities.nugget.NuggetActivity
import com.renrirel.knownuggetssdk.utils.NuggetPayloadHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Job 17: a training quiz opened from the feed is answered, scored and its answers written. */
@RunWith(RobolectricTestRunner::class)
class QuizViewTest {

    @Test
    fun aFeedQuizIsAnsweredScoredAndRecorded() {
        val db = Session.signIn()
        FeedData.profile(db)
        FeedData.nugget(db, "q1", "Exit signs", type = "quiz", classification = "training", extra = mapOf(
            "attempts" to -1, "passMark" to 1, "payload" to mapOf("questions" to listOf(mapOf("type" to "mcq",
                "text" to "Exit sign colour?", "imageURL" to "", "options" to listOf("Red", "Green"), "answer" to "2", "scored" to true)))))
        // As the feed opens a quiz: the nugget goes through the payload holder to NuggetActivity.
        NuggetPayloadHolder.put(FeedData.loadNugget(db, "q1", "training"))
        val intent = Intent(RuntimeEnvironment.getApplication(), NuggetActivity::class.java)
            .putExtra("nuggetFromHolder", true).putExtra("isFromFeed", true)
            .putExtra("classificationType", "training").putExtra("shouldShowMicroNot", true)
        val activity = Robolectric.buildActivity(NuggetActivity::class.java, intent).setup().get()
        Session.idle()
        val quiz = activity.findViewById<QuizView>(AppResources.id.quizContainer)
        assertEquals(View.VISIBLE, quiz.visibility)
        assertTrue(FeedData.texts(quiz).containsAll(listOf("1. Exit sign colour?", "Red", "Green")))

        val options = quiz.findViewById<LinearLayout>(AppResources.id.llOptions)
        options.getChildAt(1).performClick()
        Session.idle()
        val answer = FeedData.read(db, "distinctResponses/other/q1/${FeedData.UID}/res/0") as Map<*, *>
        assertEquals("2", answer["r"])
        val request = (FeedData.readRoot(db, "newQuizResponseRequest") as Map<*, *>).values.single() as Map<*, *>
        assertEquals("q1", request["quizId"])

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals("1/1", FeedData.read(db, "distinctResponses/other/q1/${FeedData.UID}/s"))
        val events = (FeedData.readRoot(db, "analyticsRequest") as Map<*, *>).values.map { it as Map<*, *> }
        assertTrue(events.any { it["event"] == "consumed" && it["nuggetId"] == "q1" })
    }
}
