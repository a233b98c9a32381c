package com.renrirel.knownuggetssdk.lms

import com.renrirel.knownuggets.service.shownRow
import com.renrirel.knownuggets.service.tap
import com.renrirel.knownuggets.service.box
import android.graphics.Rect
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.fragments.LMS.LMSMainFragment
import com.renrirel.knownuggets.service.fragments.LMS.MyLMSFragment
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggets.service.fragments.forms.MainTabs
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.lms.activities.LMSCardBaseActivity
import com.renrirel.knownuggetssdk.lms.activities.LMSCourseModulesActivity
import com.renrirel.knownuggetssdk.lms.activities.LMSJourneyListActivity
import com.renrirel.knownuggetssdk.lms.activities.LanguageSelectionActivity
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.LMSCourseListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** A learning journey from the LMS tab, in the language picked for it, opens, lists its courses, starts one, lists its lessons and opens a lesson on its text card, then its survey card, answered, then its video card, played and paused with its own controls; its second lesson opens on its YouTube card. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class LMSJourneyTest {

    @Test
    fun journeyOpensItsCourseAndTheCourseItsLessons() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + ("appBottomTab" to listOf("lms", "more")))
        val org = db.reference.child("clientOrganizations/org1")
        val courses = org.child("nuggets/courses")
        courses.child("j1/details").setValue(mapOf("subType" to "level-4", "defaultLanguage" to "eng", "totalCount" to 1L,
            "languages" to mapOf("eng" to mapOf("title" to "Store onboarding")), "courses" to mapOf("c1" to mapOf("seq" to 0L))))
        courses.child("c1/details").setValue(mapOf("subType" to "level-3", "defaultLanguage" to "eng", "totalCount" to 2L,
            "languages" to mapOf("eng" to mapOf("title" to "Till basics", "name" to "English", "locale" to "EN", "order" to 1L))))
        courses.child("c1/payload/eng").setValue(mapOf("isSequence" to false, "modules" to mapOf(
            "m1" to mapOf("title" to "Opening the till", "seq" to 1L, "cards" to mapOf("k1" to mapOf("type" to "text-only", "seq" to 1L, "title" to "Count the float", "payload" to mapOf("text" to "Count it twice.")),
                "k3" to mapOf("type" to "video-only", "seq" to 3L, "title" to "Open the drawer", "payload" to mapOf("video" to listOf(mapOf("url" to "https://cdn.example/drawer.mp4")))),
                "k4" to mapOf("type" to "survey", "seq" to 2L, "title" to "Till check", "payload" to mapOf("initSection" to "s1", "sections" to mapOf("s1" to mapOf("sectionId" to "s1",
                    "nextSectionID" to "submit", "questions" to listOf(mapOf("type" to "mcq", "text" to "Float counted?", "options" to listOf("Yes", "No"))))))))),
            "m2" to mapOf("title" to "Closing the till", "seq" to 2L, "cards" to mapOf("k2" to mapOf("type" to "youtube", "seq" to 1L, "title" to "Greet the customer",
                "payload" to mapOf("youtube" to listOf(mapOf("id" to "abc123")))))))))
        FeedData.share(db, "j1", "courses", listOf(MainScreen.UID))

        // The LMS tab's journey asks for a language first; the one picked opens the journey.
        val journey = openJourney()
        assertEquals("Store onboarding", journey.findViewById<TextView>(AppResources.id.tvCourseJourneyTitle2).text.toString())
        val journeyRows = journey.findViewById<RecyclerView>(AppResources.id.rvJourneyList)
        assertEquals(1, journeyRows.adapter!!.itemCount)
        assertEquals("Till basics", journeyRows.shownRow(0).findViewById<TextView>(AppResources.id.tvCourseName).text.toString())

        journey.findViewById<android.view.View>(AppResources.id.tvStartJourney).tap()
        val toModules = shadowOf(journey).nextStartedActivity
        assertEquals(LMSCourseModulesActivity::class.java.name, toModules.component!!.className)
        val modules = Robolectric.buildActivity(LMSCourseModulesActivity::class.java, toModules).setup().get()
        Session.idle()
        val lessons = modules.findViewById<RecyclerView>(AppResources.id.rv_module_list)
        assertEquals(2, lessons.adapter!!.itemCount)
        val first = lessons.shownRow(0)
        assertEquals("Opening the till", first.findViewById<TextView>(AppResources.id.tvModuleTitle).text.toString())
        first.findViewById<android.view.View>(AppResources.id.clLMSModules).tap()
        // The lesson opens on its first card, a text card.
        val cards = MainScreen.start<LMSCardBaseActivity>(shadowOf(modules).nextStartedActivity)
        assertEquals("Count the float", cards.findViewById<TextView>(AppResources.id.tvTitle).text.toString())
        // One back control: no toolbar (with its BACK) shows; the card's header, with its close, starts at the top of the window.
        fun views(v: android.view.View): List<android.view.View> = listOf(v) + ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        assertTrue(views(cards.window.decorView).none { it is androidx.appcompat.widget.Toolbar && it.isShown })
        val header = box(cards.findViewById(AppResources.id.header))
        assertTrue(header.top == 0 && header.contains(box(cards.findViewById(AppResources.id.llClose))))
        // A text card shows no audio player and no (empty) image carousel.
        assertFalse(listOf(AppResources.id.rlAudioLayout, AppResources.id.imageCarousel).any { cards.findViewById<android.view.View>(it).isShown })
        // Next goes on to its survey card: Start, the answer and Proceed lie on the screen, and it says it is submitted.
        cards.findViewById<android.view.View>(AppResources.id.btnNext).tap()
        Session.idle()
        val start = cards.findViewById<TextView>(AppResources.id.tvStartSurvey)
        start.tap()
        Session.idle()
        assertEquals("Float counted?", cards.findViewById<TextView>(AppResources.id.mcqQuestion).text.toString())
        val yes = cards.findViewById<android.view.ViewGroup>(AppResources.id.optionGroup).getChildAt(0) as TextView
        assertEquals("Yes", yes.text.toString())
        yes.tap()
        Session.idle()
        cards.findViewById<android.view.View>(com.renrirel.knownuggetssdk.R.id.proceedButton).tap()
        Session.idle()
        assertEquals("Survey submitted", cards.findViewById<TextView>(AppResources.id.tvBgTitle).text.toString())
        // OK goes on to its video card.
        start.tap()
        Session.idle()
        assertEquals("Open the drawer", cards.findViewById<TextView>(AppResources.id.tvTitle).text.toString())
        // Its own player shows; no YouTube player, its seek bar and time, nor an empty image carousel.
        assertFalse(listOf(AppResources.id.youtube_player, AppResources.id.yt_seekbar, AppResources.id.duration, AppResources.id.imageCarousel).any { cards.findViewById<android.view.View>(it).isShown })
        // The card's own Play, on its player, starts it: the time shows and the control fades; a touch on the player brings back Pause.
        cards.findViewById<android.view.View>(AppResources.id.ivPlay).tap()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("00:00", cards.findViewById<TextView>(AppResources.id.tvCurrentDuration).text.toString())
        cards.findViewById<android.view.View>(AppResources.id.rlPlayerThumbnailContainer).tap()
        cards.findViewById<android.view.View>(AppResources.id.ivPause).tap()
        assertTrue(cards.findViewById<android.view.View>(AppResources.id.ivPlay).isShown)
        // The second lesson's YouTube card: its player at the top of the card (no video box, nor its own dead play/pause), the time row
        // under it on the window above the text sheet, clear of Next; Next asks for the video to be watched first.
        lessons.shownRow(1).findViewById<android.view.View>(AppResources.id.clLMSModules).tap()
        val yt = MainScreen.start<LMSCardBaseActivity>(shadowOf(modules).nextStartedActivity)
        assertFalse(listOf(AppResources.id.rlPlayerThumbnailContainer, AppResources.id.ivYtPlay, AppResources.id.ivYtPause).any { yt.findViewById<android.view.View>(it).isShown })
        val player = box(yt.findViewById(AppResources.id.youtube_player))
        assertTrue(player.top == box(yt.findViewById(AppResources.id.lms_base_view)).top && player.height() > 0)
        val seek = box(yt.findViewById(AppResources.id.yt_seekbar))
        val total = yt.findViewById<TextView>(AppResources.id.duration)
        assertEquals("00:00", total.text.toString())
        val next = yt.findViewById<android.view.View>(AppResources.id.btnNext)
        assertTrue(seek.top >= player.bottom && box(total).bottom <= box(yt.findViewById(AppResources.id.cl_textContainer)).top && !Rect.intersects(seek, box(next)))
        next.tap()
        Session.idle()
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals("Please finish the content to continue", sheet.findViewById<TextView>(AppResources.id.tv_title).text.toString())
        // OK closes the sheet; the card's own close leaves the card screen.
        sheet.findViewById<android.view.View>(AppResources.id.tv_button).tap()
        Session.idle()
        yt.findViewById<android.view.View>(AppResources.id.llClose).tap()
        assertTrue(yt.isFinishing)
    }

    /** A course finished inside the journey shows done when the user comes back to the journey, and the journey's progress counts it. */
    @Test
    fun aCourseFinishedInTheJourneyShowsDoneBackOnTheJourney() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + ("appBottomTab" to listOf("lms", "more")))
        val courses = db.reference.child("clientOrganizations/org1/nuggets/courses")
        courses.child("j1/details").setValue(mapOf("subType" to "level-4", "defaultLanguage" to "eng", "totalCount" to 2L,
            "languages" to mapOf("eng" to mapOf("title" to "Store onboarding")), "courses" to mapOf("c1" to mapOf("seq" to 0L), "c2" to mapOf("seq" to 1L))))
        for ((id, title) in listOf("c1" to "Till basics", "c2" to "Stock room")) {
            courses.child("$id/details").setValue(mapOf("subType" to "level-3", "defaultLanguage" to "eng", "totalCount" to 1L,
                "languages" to mapOf("eng" to mapOf("title" to title, "name" to "English", "locale" to "EN", "order" to 1L))))
            courses.child("$id/payload/eng").setValue(mapOf("isSequence" to false, "modules" to mapOf("m1" to mapOf("title" to "$title lesson", "seq" to 1L,
                "cards" to mapOf("k1" to mapOf("type" to "text-only", "seq" to 1L, "title" to "Read this", "payload" to mapOf("text" to "Read it twice.")))))))
        }
        FeedData.share(db, "j1", "courses", listOf(MainScreen.UID))

        val journey = openJourney()
        val progress = journey.findViewById<TextView>(AppResources.id.tvProgressPercentage)
        assertEquals("0%", progress.text.toString())

        // The first course's only lesson, read to its end, finishes the course.
        journey.findViewById<android.view.View>(AppResources.id.tvStartJourney).tap()
        val modules = Robolectric.buildActivity(LMSCourseModulesActivity::class.java, shadowOf(journey).nextStartedActivity).setup().get()
        Session.idle()
        modules.findViewById<RecyclerView>(AppResources.id.rv_module_list).shownRow(0).findViewById<android.view.View>(AppResources.id.clLMSModules).tap()
        val cards = MainScreen.start<LMSCardBaseActivity>(shadowOf(modules).nextStartedActivity)
        assertEquals("Read this", cards.findViewById<TextView>(AppResources.id.tvTitle).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // Back on the journey, that course shows done and the journey is half way.
        assertEquals("50%", progress.text.toString())
        val rows = journey.findViewById<RecyclerView>(AppResources.id.rvJourneyList)
        assertEquals("Till basics", rows.shownRow(0).findViewById<TextView>(AppResources.id.tvCourseName).text.toString())
        assertTrue(rows.shownRow(0).findViewById<android.view.View>(AppResources.id.tvCompleted).isShown)

        // The journey goes on to the second course; once it is read too, the journey is done.
        journey.findViewById<android.view.View>(AppResources.id.tvStartJourney).tap()
        val second = Robolectric.buildActivity(LMSCourseModulesActivity::class.java, shadowOf(journey).nextStartedActivity).setup().get()
        Session.idle()
        val lesson = second.findViewById<RecyclerView>(AppResources.id.rv_module_list).shownRow(0)
        assertEquals("Stock room lesson", lesson.findViewById<TextView>(AppResources.id.tvModuleTitle).text.toString())
        lesson.findViewById<android.view.View>(AppResources.id.clLMSModules).tap()
        MainScreen.start<LMSCardBaseActivity>(shadowOf(second).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("100%", progress.text.toString().replace(" ", ""))
        // The card screens' progress timers (500 ms, on their own threads) end within this test.
        Thread.sleep(1000)
        Session.idle()
    }

    /** A course's lessons screen closed and opened again: the one closed no longer follows the course's progress, the one open does. */
    @Test
    fun aClosedLessonsScreenNoLongerFollowsTheCourse() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + ("appBottomTab" to listOf("lms", "more")))
        val courses = db.reference.child("clientOrganizations/org1/nuggets/courses")
        courses.child("j1/details").setValue(mapOf("subType" to "level-4", "defaultLanguage" to "eng", "totalCount" to 1L,
            "languages" to mapOf("eng" to mapOf("title" to "Store onboarding")), "courses" to mapOf("c1" to mapOf("seq" to 0L))))
        courses.child("c1/details").setValue(mapOf("subType" to "level-3", "defaultLanguage" to "eng", "totalCount" to 1L,
            "languages" to mapOf("eng" to mapOf("title" to "Till basics", "name" to "English", "locale" to "EN", "order" to 1L))))
        courses.child("c1/payload/eng").setValue(mapOf("isSequence" to false, "modules" to mapOf("m1" to mapOf("title" to "Till basics lesson", "seq" to 1L,
            "cards" to mapOf("k1" to mapOf("type" to "text-only", "seq" to 1L, "title" to "Read this", "payload" to mapOf("text" to "Read it twice.")))))))
        FeedData.share(db, "j1", "courses", listOf(MainScreen.UID))

        val journey = openJourney()
        journey.findViewById<android.view.View>(AppResources.id.tvStartJourney).tap()
        val first = Robolectric.buildActivity(LMSCourseModulesActivity::class.java, shadowOf(journey).nextStartedActivity).setup()
        Session.idle()
        val closed = first.get().findViewById<TextView>(AppResources.id.tvProgressPercentage)
        assertEquals("0%", closed.text.toString())
        first.pause().stop().destroy()

        // Opened again, its lesson read to its end: this screen counts the course done, the closed one is left as it was.
        journey.findViewById<android.view.View>(AppResources.id.tvStartJourney).tap()
        val modules = Robolectric.buildActivity(LMSCourseModulesActivity::class.java, shadowOf(journey).nextStartedActivity).setup().get()
        Session.idle()
        modules.findViewById<RecyclerView>(AppResources.id.rv_module_list).shownRow(0).findViewById<android.view.View>(AppResources.id.clLMSModules).tap()
        MainScreen.start<LMSCardBaseActivity>(shadowOf(modules).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("100%", modules.findViewById<TextView>(AppResources.id.tvProgressPercentage).text.toString())
        assertEquals("0%", closed.text.toString())
        // The card screen's progress timer (500 ms, on its own thread) ends within this test.
        Thread.sleep(1000)
        Session.idle()
    }

    /** A card the user comes back to after the screen was off counts one more view; leaving it for another app with the screen on and back counts none. */
    @Test
    fun aCardComeBackToAfterTheScreenWasOffCountsOneView() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + ("appBottomTab" to listOf("lms", "more")))
        val courses = db.reference.child("clientOrganizations/org1/nuggets/courses")
        courses.child("j1/details").setValue(mapOf("subType" to "level-4", "defaultLanguage" to "eng", "totalCount" to 1L,
            "languages" to mapOf("eng" to mapOf("title" to "Store onboarding")), "courses" to mapOf("c1" to mapOf("seq" to 0L))))
        courses.child("c1/details").setValue(mapOf("subType" to "level-3", "defaultLanguage" to "eng", "totalCount" to 1L,
            "languages" to mapOf("eng" to mapOf("title" to "Till basics", "name" to "English", "locale" to "EN", "order" to 1L))))
        courses.child("c1/payload/eng").setValue(mapOf("isSequence" to false, "modules" to mapOf("m1" to mapOf("title" to "Till basics lesson", "seq" to 1L,
            "cards" to mapOf("k1" to mapOf("type" to "text-only", "seq" to 1L, "title" to "Read this", "payload" to mapOf("text" to "Read it twice.")))))))
        FeedData.share(db, "j1", "courses", listOf(MainScreen.UID))

        val journey = openJourney()
        journey.findViewById<android.view.View>(AppResources.id.tvStartJourney).tap()
        val modules = Robolectric.buildActivity(LMSCourseModulesActivity::class.java, shadowOf(journey).nextStartedActivity).setup().get()
        Session.idle()
        modules.findViewById<RecyclerView>(AppResources.id.rv_module_list).shownRow(0).findViewById<android.view.View>(AppResources.id.clLMSModules).tap()
        val cards = Robolectric.buildActivity(LMSCardBaseActivity::class.java, shadowOf(modules).nextStartedActivity).setup()
        Session.idle()
        val views = { (FeedData.readRoot(db, "LMSAnalyticRequests") as Map<*, *>).values.map { it as Map<*, *> }.count { it["cardId"] == "k1" && it["type"] == "started" } }
        val shown = views()
        // The screen goes off and on again over the card.
        val power = shadowOf(cards.get().getSystemService(android.os.PowerManager::class.java))
        power.setIsInteractive(false)
        cards.pause()
        power.setIsInteractive(true)
        cards.resume()
        Session.idle()
        assertEquals(shown + 1, views())
        // Another app, with the screen on, and back.
        cards.pause().resume()
        Session.idle()
        assertEquals(shown + 1, views())
        // The card screen's progress timer (500 ms, on its own thread) ends within this test.
        Thread.sleep(1000)
        Session.idle()
    }

    /** LMS tab, the journey's row, English picked in the language picker: the journey's screen. */
    private fun openJourney(): LMSJourneyListActivity {
        val main = MainScreen.open()
        val lms = FeedData.tab<LMSMainFragment>(main).childFragmentManager.fragments.filterIsInstance<MyLMSFragment>().single()
        val list = MainTabs.find(lms.requireView(), LMSCourseListView::class.java).findViewById<RecyclerView>(AppResources.id.lms_rv_course_list)
        list.shownRow(0).findViewById<android.view.View>(AppResources.id.clLMSMain).tap()
        val picker = Robolectric.buildActivity(LanguageSelectionActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        Session.idle()
        val languages = picker.findViewById<RecyclerView>(AppResources.id.languageRv)
        assertEquals("English", languages.shownRow(0).findViewById<TextView>(AppResources.id.languageTv).text.toString())
        languages.shownRow(0).findViewById<android.view.View>(AppResources.id.languageSelectionContainer).tap()
        picker.findViewById<android.view.View>(AppResources.id.proceedBtn).tap()
        Session.idle()
        val toJourney = shadowOf(picker).nextStartedActivity
        assertEquals(LMSJourneyListActivity::class.java.name, toJourney.component!!.className)
        val journey = Robolectric.buildActivity(LMSJourneyListActivity::class.java, toJourney).setup().get()
        Session.idle()
        return journey
    }
}
