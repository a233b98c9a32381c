package com.renrirel.knownuggetssdk.views.survey

import com.renrirel.knownuggets.service.tap
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggets.service.fragments.feed.FeedFragment
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.activities.nugget.NuggetActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Job 17: a poll in the home feed opens in the survey view; the chosen answer is submitted and the poll consumed. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class SurveyNewViewTest {

    @Test
    fun aFeedPollIsAnsweredAndSubmitted() {
        val db = MainScreen.signInWithOrg()
        FeedData.nugget(db, "p1", "Lunch poll", type = "quiz", extra = mapOf("defaultLanguage" to "eng", "initSection" to "s1",
            "sections" to mapOf("s1" to mapOf("sectionId" to "s1", "nextSectionID" to "submit", "questions" to listOf(
                mapOf("type" to "mcq", "text" to "Lunch option?", "options" to listOf("Pasta", "Salad")))))))
        val main = MainScreen.open()
        val list = FeedData.layout(FeedData.tab<FeedFragment>(main).requireView()).findViewById<RecyclerView>(AppResources.id.rvFeed)
        (0 until list.childCount).map { list.getChildAt(it) }.first { FeedData.texts(it).contains("Lunch poll") }.tap()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(NuggetActivity::class.java.name, opened.component!!.className)

        val activity = Robolectric.buildActivity(NuggetActivity::class.java, opened).setup().get()
        Session.idle()
        val survey = FeedData.layout(activity.findViewById<SurveyNewView>(AppResources.id.surveyView))
        assertEquals(View.VISIBLE, survey.visibility)
        assertTrue(FeedData.texts(survey).containsAll(listOf("Lunch option?", "Pasta", "Salad")))

        val salad = FeedData.layout(activity.window.decorView).let { root ->
            generateSequence(listOf(root)) { level -> level.flatMap { v -> if (v is android.view.ViewGroup) (0 until v.childCount).map { v.getChildAt(it) } else emptyList() }.ifEmpty { null } }
                .flatten().filterIsInstance<CheckBox>().single { it.text == "Salad" }
        }
        salad.tap()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val request = (FeedData.readRoot(db, "newQuizResponseRequest") as Map<*, *>).values.single() as Map<*, *>
        assertEquals("p1", request["quizId"])
        assertEquals("general", request["nuggetType"])
        val answer = (request["answers"] as List<*>).single() as Map<*, *>
        assertEquals("2", answer["response"])
        assertEquals("s1", answer["sectionID"])
        val events = (FeedData.readRoot(db, "analyticsRequest") as Map<*, *>).values.map { it as Map<*, *> }
        assertTrue(events.any { it["event"] == "consumed" && it["nuggetId"] == "p1" })
    }
}
