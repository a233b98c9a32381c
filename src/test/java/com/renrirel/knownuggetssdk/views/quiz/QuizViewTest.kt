/*
 * Robolectric tests that drive a quiz nugget from start to finish. Each test seeds questions,
 * opens the quiz through the Learn tab as a user would, taps options and buttons, then reads back
 * what the quiz wrote. openQuiz is the shared entry point: it signs in, stores nugget q1 with the
 * given questions and extras, walks from MainScreen to the Learn tab's second page, taps the row,
 * builds NuggetActivity from the recorded intent and returns the database with the QuizView. The
 * checks read three places: the user's response under distinctResponses/other/q1, the
 * newQuizResponseRequest queue and the analyticsRequest queue. Timed steps are driven by idling
 * the main looper for set spans rather than by waiting.
 */
package com.renrirel.knownuggetssdk.views.quiz

import com.renrirel.knownuggets.service.tap
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.database.FirebaseDatabase
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.fragments.course.CourseFragment
import com.renrirel.knownuggets.service.fragments.feed.LearnFragment
import com.renrirel.knownuggets.service.fragments.forms.MainTabs
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.activities.nugget.NuggetActivity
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
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** A training quiz opened from the Learn tab's training page is answered, scored and its answers written. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class QuizViewTest {

    @Test
    fun aFeedQuizIsAnsweredScoredAndRecorded() {
        // There is one scored multiple-choice question, and its answer "2" points at Green, the
        // second option. Everything else comes from openQuiz's defaults, including attempts -1 and
        // passMark 1.
        val (db, quiz) = openQuiz(listOf(mapOf("type" to "mcq",
            "text" to "Exit sign colour?", "imageURL" to "", "options" to listOf("Red", "Green"), "answer" to "2", "scored" to true)))
        // Question text is shown with its number prefixed, so the first question reads "1. Exit
        // sign colour?".
        assertTrue(FeedData.texts(quiz).containsAll(listOf("1. Exit sign colour?", "Red", "Green")))
        // Question 1 shows no result footer (Retry/OK) yet.
        assertFalse(quiz.findViewById<View>(AppResources.id.quiz_result_view).isShown)

        val options = quiz.findViewById<LinearLayout>(AppResources.id.llOptions)
        // Child 1 of llOptions is Green. The stored response "2" checked below shows options are
        // recorded by 1-based position.
        options.getChildAt(1).tap()
        Session.idle()
        // res/0 holds the first question's answer, and its field r is the picked option as a
        // string.
        val answer = FeedData.read(db, "distinctResponses/other/q1/${FeedData.UID}/res/0") as Map<*, *>
        assertEquals("2", answer["r"])
        // single() fails on zero or several queued requests, so this also checks that the tap sent
        // the answer exactly once.
        val request = (FeedData.readRoot(db, "newQuizResponseRequest") as Map<*, *>).values.single() as Map<*, *>
        assertEquals("q1", request["quizId"])

        // The score and consumed event are checked only after two more seconds of main-looper time
        // have run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        // s is correct over total: one scored question answered right gives "1/1".
        assertEquals("1/1", FeedData.read(db, "distinctResponses/other/q1/${FeedData.UID}/s"))
        val events = (FeedData.readRoot(db, "analyticsRequest") as Map<*, *>).values.map { it as Map<*, *> }
        assertTrue(events.any { it["event"] == "consumed" && it["nuggetId"] == "q1" })
    }

    @Test
    fun theFirstOfTwoCheckboxQuestionsKeepsItsTickedAnswers() {
        // Answer "1,2" asks for both options. The same map serves two questions that differ only
        // in their text.
        val question = mapOf("type" to "checkbox", "imageURL" to "", "options" to listOf("Red", "Green"), "answer" to "1,2", "scored" to true)
        // Map plus pair builds a new map, so question stays unchanged for its second use.
        val (db, quiz) = openQuiz(listOf(question + ("text" to "Colours of a fire sign?"), question + ("text" to "Colours of a stop sign?")))
        val options = quiz.findViewById<LinearLayout>(AppResources.id.llOptions)
        // Both options of each question are ticked, then Next.
        repeat(2) {
            options.getChildAt(0).tap()
            options.getChildAt(1).tap()
            Session.idle()
            // Session.idle after each tap lets the view process it before the next step. Next
            // moves from question one to question two.
            quiz.findViewById<View>(AppResources.id.bNext).tap()
            Session.idle()
        }
        // The first question's ticks are stored as the list ["1", "2"], so moving on did not drop
        // or overwrite them.
        assertEquals(listOf("1", "2"), (FeedData.read(db, "distinctResponses/other/q1/${FeedData.UID}/res/0") as Map<*, *>)["r"])
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        // Both questions fully right give "2/2".
        assertEquals("2/2", FeedData.read(db, "distinctResponses/other/q1/${FeedData.UID}/s"))
    }

    @Test
    fun anAnswerInTheLastSecondOfATimedQuestionIsKept() {
        // timeInSec 2 gives the question two seconds. isTimer goes into the nugget's extras
        // through openQuiz's extra argument.
        val (db, quiz) = openQuiz(listOf(mapOf("type" to "mcq", "text" to "Exit sign colour?", "imageURL" to "",
            "options" to listOf("Red", "Green"), "answer" to "2", "scored" to true, "timeInSec" to 2)), mapOf("isTimer" to true))
        // Green is picked in the question's last second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // After one of the two seconds the label reads "1 sec remaining", so the tap below falls
        // inside the last second.
        assertEquals("1 sec remaining", quiz.findViewById<android.widget.TextView>(AppResources.id.tvTimer).text.toString())
        quiz.findViewById<LinearLayout>(AppResources.id.llOptions).getChildAt(1).tap()
        // Idling three more seconds runs past the timer's end, so anything it triggers has fired
        // before the checks.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        // Green is kept and sent once; the quiz scores it.
        assertEquals("2", (FeedData.read(db, "distinctResponses/other/q1/${FeedData.UID}/res/0") as Map<*, *>)["r"])
        // A single entry shows that the timer's end did not queue a second request.
        assertEquals(1, (FeedData.readRoot(db, "newQuizResponseRequest") as Map<*, *>).size)
        assertEquals("1/1", FeedData.read(db, "distinctResponses/other/q1/${FeedData.UID}/s"))
    }

    @Test
    fun aRetriedQuizSendsOnlyTheNewAttemptsAnswers() {
        // attempts 3 replaces openQuiz's default of -1, because the extra map is added last.
        val (db, quiz) = openQuiz(listOf(mapOf("type" to "mcq", "text" to "Exit sign colour?", "imageURL" to "",
            "options" to listOf("Red", "Green"), "answer" to "2", "scored" to true)), mapOf("attempts" to 3))
        // With this setting the quiz is begun through quiz_start_button before any option is
        // tapped.
        quiz.findViewById<View>(AppResources.id.quiz_start_button).tap()
        Session.idle()
        // Red fails the quiz; Retry, then Green on the second attempt.
        quiz.findViewById<LinearLayout>(AppResources.id.llOptions).getChildAt(0).tap()
        // tvQuizResultRetry sits in the result footer that was hidden while question one was open
        // in the first test.
        val retry = quiz.findViewById<View>(AppResources.id.tvQuizResultRetry)
        // Retry appears only after the failing result is worked out, so the test polls for it
        // rather than idling once.
        assertTrue(ChatTestData.waitFor({ retry.isShown }, 8000))
        retry.tap()
        Session.idle()
        quiz.findViewById<LinearLayout>(AppResources.id.llOptions).getChildAt(1).tap()
        Session.idle()
        // Each attempt sends its own single answer.
        val requests = (FeedData.readRoot(db, "newQuizResponseRequest") as Map<*, *>).values.map { (it as Map<*, *>)["answers"] as List<*> }
        assertEquals(listOf(1, 1), requests.map { it.size })
    }

    /** Opens quiz q1 with these questions from the Learn tab's training page, as a tap on its row does. */
    private fun openQuiz(questions: List<Map<String, Any>>, extra: Map<String, Any> = emptyMap()): Pair<FirebaseDatabase, QuizView> {
        // Bottom tabs learn and more put CourseFragment on the main screen.
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + ("appBottomTab" to listOf("learn", "more")))
        // classification training lists q1 on the training page. The caller's extra is added after
        // the base keys, so it overrides them.
        FeedData.nugget(db, "q1", "Exit signs", type = "quiz", classification = "training", extra = mapOf(
            "attempts" to -1, "passMark" to 1, "payload" to mapOf("questions" to questions)) + extra)
        // The Learn tab's training page lists the quiz; a tap opens it.
        val main = MainScreen.open()
        val learn = FeedData.tab<CourseFragment>(main)
        // Tab index 1 of the TabLayout inside the Learn fragment is the training page.
        MainScreen.openTab(MainTabs.find(learn.requireView(), TabLayout::class.java), 1)
        // single() requires exactly one LearnFragment among the Learn fragment's children.
        val training = learn.childFragmentManager.fragments.filterIsInstance<LearnFragment>().single()
        val list = FeedData.layout(training.requireView()).findViewById<RecyclerView>(AppResources.id.rvFeed)
        (0 until list.childCount).map { list.getChildAt(it) }.first { FeedData.texts(it).contains("Exit signs") }.tap()
        // The row tap starts an activity. Robolectric records its intent, which is checked here
        // and then used to build NuggetActivity.
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(NuggetActivity::class.java.name, opened.component!!.className)
        // setup() takes the activity through create, start and resume with the same intent the app
        // sent.
        val activity = Robolectric.buildActivity(NuggetActivity::class.java, opened).setup().get()
        Session.idle()
        val quiz = activity.findViewById<QuizView>(AppResources.id.quizContainer)
        // VISIBLE confirms the nugget screen chose the quiz view for q1.
        assertEquals(View.VISIBLE, quiz.visibility)
        return db to quiz
    }
}
