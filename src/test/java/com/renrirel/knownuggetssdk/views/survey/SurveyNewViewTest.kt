/*
 * Robolectric tests for a survey nugget reached from the home feed or from a playlist. Most tests
 * seed a nugget whose sections are keyed by id, with initSection naming the first section.
 * openPoll finds the "Lunch poll" row in FeedFragment's list, taps it, builds NuggetActivity from
 * the recorded intent and returns it with the laid-out SurveyNewView. The tests then tap an
 * answer, the language picker or the bookmark control. They check what was queued in
 * newQuizResponseRequest and analyticsRequest, what was stored under bookmarks, or which texts
 * show.
 */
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
import com.renrirel.knownuggetssdk.lms.activities.LanguageSelectionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** A poll in the home feed opens in the survey view; the chosen answer is submitted and the poll consumed. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class SurveyNewViewTest {

    /** Opens the home feed's "Lunch poll" as the user does; gives its screen and the laid-out survey view. */
    private fun openPoll(): Pair<NuggetActivity, View> {
        val main = MainScreen.open()
        // RecyclerView rows exist only after layout, so the feed is laid out before its children
        // are searched.
        val list = FeedData.layout(FeedData.tab<FeedFragment>(main).requireView()).findViewById<RecyclerView>(AppResources.id.rvFeed)
        (0 until list.childCount).map { list.getChildAt(it) }.first { FeedData.texts(it).contains("Lunch poll") }.tap()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(NuggetActivity::class.java.name, opened.component!!.className)
        val activity = Robolectric.buildActivity(NuggetActivity::class.java, opened).setup().get()
        Session.idle()
        // The survey view is laid out before it is returned, so callers can read its texts at
        // once.
        return activity to FeedData.layout(activity.findViewById<SurveyNewView>(AppResources.id.surveyView))
    }

    @Test
    fun aFeedPollIsAnsweredAndSubmitted() {
        val db = MainScreen.signInWithOrg()
        // The nugget is stored as type quiz but carries sections instead of payload.questions.
        // SurveyNewView shows it.
        FeedData.nugget(db, "p1", "Lunch poll", type = "quiz", extra = mapOf("defaultLanguage" to "eng", "initSection" to "s1",
            "sections" to mapOf("s1" to mapOf("sectionId" to "s1", "nextSectionID" to "submit", "questions" to listOf(
                mapOf("type" to "mcq", "text" to "Lunch option?", "options" to listOf("Pasta", "Salad")))))))
        val (activity, survey) = openPoll()
        assertEquals(View.VISIBLE, survey.visibility)
        assertTrue(FeedData.texts(survey).containsAll(listOf("Lunch option?", "Pasta", "Salad")))

        // Salad is found by walking the decor view level by level. generateSequence starts from
        // the root, and each next level holds every child of the previous level's ViewGroups.
        // Returning null on an empty level ends the sequence, and flatten then yields every view.
        val salad = FeedData.layout(activity.window.decorView).let { root ->
            generateSequence(listOf(root)) { level -> level.flatMap { v -> if (v is android.view.ViewGroup) (0 until v.childCount).map { v.getChildAt(it) } else emptyList() }.ifEmpty { null } }
                .flatten().filterIsInstance<CheckBox>().single { it.text == "Salad" }
        }
        salad.tap()
        // One second of looper time lets the pick be submitted and queued.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val request = (FeedData.readRoot(db, "newQuizResponseRequest") as Map<*, *>).values.single() as Map<*, *>
        assertEquals("p1", request["quizId"])
        // The request names nuggetType general, although the nugget was stored as type quiz.
        assertEquals("general", request["nuggetType"])
        val answer = (request["answers"] as List<*>).single() as Map<*, *>
        // "2" is Salad's 1-based position, and sectionID s1 names the section the answer came
        // from.
        assertEquals("2", answer["response"])
        assertEquals("s1", answer["sectionID"])
        val events = (FeedData.readRoot(db, "analyticsRequest") as Map<*, *>).values.map { it as Map<*, *> }
        assertTrue(events.any { it["event"] == "consumed" && it["nuggetId"] == "p1" })
    }

    /**
     * The poll also comes in Spanish, whose payload the app fetches when it is picked
     * (nuggets/{type}/{id}/payload/{language}, as for an onboarding survey); "Change language" →
     * Español → Proceed shows the Spanish question.
     */
    @Test
    fun aFeedPollSwitchesToSpanish() {
        val db = MainScreen.signInWithOrg()
        // This local builder gives the same section shape for either language's texts.
        fun section(question: String, options: List<String>) = mapOf("s1" to mapOf("sectionId" to "s1", "nextSectionID" to "submit",
            "questions" to listOf(mapOf("type" to "mcq", "text" to question, "options" to options))))
        FeedData.nugget(db, "p1", "Lunch poll", type = "quiz", extra = mapOf("defaultLanguage" to "eng", "initSection" to "s1",
            "sections" to section("Lunch option?", listOf("Pasta", "Salad")),
            "languages" to mapOf("eng" to mapOf("name" to "English", "order" to 1, "title" to "Lunch poll"),
                "spa" to mapOf("name" to "Español", "order" to 2, "title" to "Encuesta"))))
        // The Spanish payload is stored under the language key, apart from the English sections.
        // The languages map supplies the names and order the picker lists.
        FeedData.org(db).child("nuggets/quiz/p1/payload/spa").setValue(mapOf("title" to "Encuesta",
            "sections" to section("¿Opción de almuerzo?", listOf("Pasta", "Ensalada"))))
        val (activity, survey) = openPoll()
        // defaultLanguage eng means the English question shows first.
        assertTrue(FeedData.texts(survey).contains("Lunch option?"))

        survey.findViewById<View>(AppResources.id.languageLayout).tap()
        // nextStartedActivityForResult gives both the intent and the request code. The picker is
        // built from that intent, and its result is fed back below.
        val pick = shadowOf(activity).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(LanguageSelectionActivity::class.java, pick.intent).setup().get()
        Session.idle()
        val languages = picker.findViewById<RecyclerView>(AppResources.id.languageRv)
        (0 until languages.childCount).map { languages.getChildAt(it) }.first { FeedData.texts(it).contains("Español") }.tap()
        picker.findViewById<View>(AppResources.id.proceedBtn).tap()
        Session.idle()
        // Changing from the language shown asks first; Proceed changes it.
        ShadowDialog.getLatestDialog().findViewById<View>(AppResources.id.tvOk).tap()
        Session.idle()
        // The picker's result carries selectedLangId "spa".
        assertEquals("spa", shadowOf(picker).resultIntent.getStringExtra("selectedLangId"))
        // receiveResult hands the picker's code and intent to the survey screen, as the platform
        // would on return.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        Session.idle()
        // The survey is laid out again, since its content was rebuilt for the new language.
        val texts = FeedData.texts(FeedData.layout(survey))
        assertTrue(texts.toString(), texts.containsAll(listOf("¿Opción de almuerzo?", "Ensalada")))
        assertFalse(texts.contains("Lunch option?"))
    }

    /** A survey played in a playlist is bookmarked from its screen; the bookmark is stored. */
    @Test
    fun aPlaylistSurveyIsBookmarked() {
        val db = MainScreen.signInWithOrg()
        // The playlist holds s1 at order 1, and classificationType general tells where s1 is
        // stored.
        FeedData.nugget(db, "pl1", "Onboarding", type = "playlist", extra = mapOf("nuggets" to mapOf(
            "s1" to mapOf("classificationType" to "general", "order" to 1L))))
        // This survey uses payload.questions rather than sections and lives under nuggets/general.
        FeedData.org(db).child("nuggets/general/s1").setValue(mapOf("name" to "Lunch survey", "type" to "quiz",
            "classificationType" to "general", "author" to FeedData.AUTHOR, "organization" to Session.ORG, "createdAt" to FeedData.T0,
            "payload" to mapOf("questions" to listOf(mapOf("type" to "mcq", "text" to "Lunch option?", "options" to listOf("Pasta", "Salad"))))))
        val main = MainScreen.open()
        val list = FeedData.layout(FeedData.tab<FeedFragment>(main).requireView()).findViewById<RecyclerView>(AppResources.id.rvFeed)
        (0 until list.childCount).map { list.getChildAt(it) }.first { FeedData.texts(it).contains("Onboarding") }.tap()
        // MainScreen.start builds each screen from the intent the previous screen recorded: feed
        // to playlist, then playlist to survey.
        val playlist = MainScreen.start<com.renrirel.knownuggetssdk.activities.PlaylistActivity>(shadowOf(main).nextStartedActivity)
        val survey = MainScreen.start<com.renrirel.knownuggetssdk.activities.nuggetDetail.SurveyNuggetActivity>(shadowOf(playlist).nextStartedActivity)
        FeedData.layout(survey.window.decorView).findViewById<View>(com.renrirel.knownuggetssdk.R.id.rlBookmarkLayout).tap()
        Session.idle()
        // The bookmark is stored under bookmarks/{uid}/s1 and keeps the nugget's
        // classificationType.
        assertEquals("general", (FeedData.read(db, "bookmarks/${FeedData.UID}/s1") as Map<*, *>)["classificationType"])
    }

    /** A picture question whose pick is changed at once moves the poll on by one question. */
    @Test
    fun aChangedPicturePickMovesOnOneQuestion() {
        val db = MainScreen.signInWithOrg()
        // One section holds three questions: a picture choice first, then two text questions.
        FeedData.nugget(db, "p1", "Lunch poll", type = "quiz", extra = mapOf("defaultLanguage" to "eng", "initSection" to "s1",
            "sections" to mapOf("s1" to mapOf("sectionId" to "s1", "nextSectionID" to "submit", "questions" to listOf(
                mapOf("type" to "mcq-image", "text" to "Which dish?", "options" to listOf("https://img.local/a.jpg", "https://img.local/b.jpg")),
                mapOf("type" to "text", "text" to "Anything else?"), mapOf("type" to "text", "text" to "Your team?"))))))
        val (activity, survey) = openPoll()
        val grid = survey.findViewById<android.view.ViewGroup>(com.renrirel.knownuggetssdk.R.id.optionsGrid)
        grid.getChildAt(0).tap()
        // The second pick follows the first with no idling between, so both taps are handled
        // before the view moves on.
        grid.getChildAt(1).tap()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // Frames are run so the list's move to the next page is drawn before the pages are
        // checked.
        Session.frames(activity.window.decorView)
        val pages = survey.findViewById<android.view.ViewGroup>(AppResources.id.surveyList)
        // Only the page with a visible rectangle counts, and single() requires exactly one.
        val shown = (0 until pages.childCount).map { pages.getChildAt(it) }.single { it.getGlobalVisibleRect(android.graphics.Rect()) }
        // Question two showing rather than question three means the second pick did not advance
        // the poll again.
        assertTrue(FeedData.texts(shown).contains("Anything else?"))
    }
}
