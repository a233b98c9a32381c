package com.renrirel.knownuggets.service.fragments.LMS

import com.renrirel.knownuggets.service.box
import com.renrirel.knownuggets.service.shownRow
import com.renrirel.knownuggets.service.tap
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggets.service.fragments.forms.MainTabs
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggetssdk.lms.activities.LMSCardBaseActivity
import com.renrirel.knownuggetssdk.lms.activities.LMSCourseModulesActivity
import com.renrirel.knownuggetssdk.lms.activities.LanguageSelectionActivity
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.LMSCourseListView
import com.renrirel.knownuggetssdk.views.chat.ChatTestData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The LMS tab lists the user's LMS courses in "my courses", finished ones in
 * "completed" once its cards are read, the tab's search narrowing the page shown; a course asks for its language
 * first (LMSJourneyTest goes on from there).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class LMSMainFragmentTest {

    @Test
    fun lmsTabListsMyAndCompletedCourses() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + ("appBottomTab" to listOf("lms", "more")))
        val org = db.reference.child("clientOrganizations/org1")
        org.child("nuggets/courses/j1/details").setValue(mapOf("subType" to "level-4", "defaultLanguage" to "eng",
            "totalCount" to 4L, "finishedCount" to 1L, "languages" to mapOf("eng" to mapOf("title" to "Store onboarding")), "courses" to mapOf("c1" to mapOf("seq" to 0L))))
        // A course of one lesson with one text card.
        org.child("nuggets/courses/c9/details").setValue(mapOf("subType" to "level-3", "defaultLanguage" to "eng", "totalCount" to 1L,
            "languages" to mapOf("eng" to mapOf("title" to "Fire safety", "name" to "English", "locale" to "EN", "order" to 1L))))
        org.child("nuggets/courses/c9/payload/eng").setValue(mapOf("modules" to mapOf("m1" to mapOf("title" to "Exits", "seq" to 1L,
            "cards" to mapOf("k1" to mapOf("type" to "text-only", "seq" to 1L, "title" to "Know the exits", "payload" to mapOf("text" to "Two exits.")))))))
        FeedData.share(db, "j1", "courses", listOf(MainScreen.UID))
        FeedData.share(db, "c9", "courses", listOf(MainScreen.UID), FeedData.T0 - 1000)
        // A course finished before, as the app files it on completion.
        org.child("nuggets/courses/c8/details").setValue(mapOf("subType" to "level-3", "defaultLanguage" to "eng", "totalCount" to 1L,
            "languages" to mapOf("eng" to mapOf("title" to "Hand hygiene"))))
        org.child("completedFeed/${MainScreen.UID}/courses/c8").setValue(mapOf("shareId" to "s8", "lang" to "eng", "courseStatus" to "completed",
            "consumedAt" to FeedData.T0 - 5000, "createdAt" to FeedData.T0 - 5000, "classificationType" to "courses"))

        val main = MainScreen.open()
        val fragment = FeedData.tab<LMSMainFragment>(main)
        val my = fragment.childFragmentManager.fragments.filterIsInstance<MyLMSFragment>().single()
        val done = fragment.childFragmentManager.fragments.filterIsInstance<CompletedLMSFragment>().single()
        val myList = MainTabs.find(my.requireView(), LMSCourseListView::class.java).findViewById<RecyclerView>(AppResources.id.lms_rv_course_list)
        val doneList = MainTabs.find(done.requireView(), LMSCourseListView::class.java).findViewById<RecyclerView>(AppResources.id.lms_rv_course_list)
        val titles = { list: RecyclerView -> (0 until list.adapter!!.itemCount).map { list.shownRow(it).findViewById<TextView>(AppResources.id.tvModuleTitle).text.toString() } }
        // While a search answer may still arrive, a list being redrawn is read again.
        val settled = { list: RecyclerView, shown: List<String> -> ChatTestData.waitFor({ runCatching { titles(list) }.getOrNull() == shown }, 5000) }
        assertTrue(settled(myList, listOf("Store onboarding", "Fire safety")))
        assertTrue(settled(doneList, listOf("Hand hygiene")))
        assertEquals("25%", myList.shownRow(0).findViewById<TextView>(AppResources.id.tvModuleProgress).text.toString())

        // The tab's search box (its own, not the hidden one each page's list holds), above the page, narrows the
        // page shown as typed, its words clear of its search picture and its clear X; the X, clear of "+", lists all again.
        val card = (fragment.requireView() as android.view.ViewGroup).let { root -> (0 until root.childCount).map(root::getChildAt) }
            .single { it.id == com.renrirel.knownuggets.service.R.id.cvSearch } as android.view.ViewGroup
        val search = card.findViewById<android.widget.EditText>(com.renrirel.knownuggets.service.R.id.etSearch)
        val clear = card.findViewById<android.view.View>(com.renrirel.knownuggets.service.R.id.ivClear)
        // [none]: what a word that matches none leaves.
        fun narrows(list: RecyclerView, all: List<String>, none: () -> Unit) {
            search.tap()
            search.requestFocus()
            search.setText("fire")
            // My courses asks the search server 2 s after the last key; Completed filters what it lists.
            assertTrue(settled(list, listOf("Fire safety")))
            val icon = box(card.findViewById(com.renrirel.knownuggets.service.R.id.searchIcon))
            assertTrue(box(search).left + search.compoundPaddingLeft >= icon.right && box(search).right - search.compoundPaddingRight <= box(clear).left)
            search.setText("zzz")
            none()
            clear.tap()
            assertTrue(settled(list, all))
        }
        // The server finds no course: a dialog says so over the list left as it was.
        narrows(myList, listOf("Store onboarding", "Fire safety")) {
            assertTrue(ChatTestData.waitFor({ ShadowDialog.getLatestDialog()?.isShowing == true }, 5000))
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals(listOf("No Search Result", "Sorry, we could not find any content matching your search query", "OK"),
                ChatTestData.texts(dialog.window!!.decorView))
            dialog.findViewById<android.view.View>(AppResources.id.tvOk).tap()
            assertTrue(!dialog.isShowing && titles(myList) == listOf("Fire safety"))
        }

        // No language chosen yet: the course asks for one first; its lesson's one card read, the course is done.
        myList.shownRow(1).findViewById<android.view.View>(AppResources.id.clLMSMain).tap()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(LanguageSelectionActivity::class.java.name, next.component!!.className)
        assertEquals("c9", next.getStringExtra("lmsID"))
        val picker = MainScreen.start<LanguageSelectionActivity>(next)
        // The picker shows no bar: none holds a title or a control there.
        fun bars(v: android.view.View): List<android.view.View> = if (v !is android.view.ViewGroup) emptyList() else
            (0 until v.childCount).flatMap { bars(v.getChildAt(it)) } + listOfNotNull(v.takeIf { it is androidx.appcompat.widget.Toolbar && it.isShown })
        assertEquals(emptyList<android.view.View>(), bars(picker.window.decorView))
        picker.findViewById<RecyclerView>(AppResources.id.languageRv).shownRow(0).findViewById<android.view.View>(AppResources.id.languageSelectionContainer).tap()
        picker.findViewById<android.view.View>(AppResources.id.proceedBtn).tap()
        Session.idle()
        val modules = MainScreen.start<LMSCourseModulesActivity>(shadowOf(picker).nextStartedActivity)
        modules.findViewById<RecyclerView>(AppResources.id.rv_module_list).shownRow(0).findViewById<android.view.View>(AppResources.id.clLMSModules).tap()
        MainScreen.start<LMSCardBaseActivity>(shadowOf(modules).nextStartedActivity)
        // The card screen counts the finished lessons 0.5 s after its progress changes.
        Thread.sleep(700)
        Session.idle()
        // The lessons screen counts its one lesson done: 100%, not the course's time left as a second lesson.
        assertEquals("100%", modules.findViewById<TextView>(AppResources.id.tvProgressPercentage).text.toString())
        // The lessons screen's bar sits at the top, above the course, and its back arrow leaves the screen.
        val bar = modules.findViewById<androidx.appcompat.widget.Toolbar>(AppResources.id.toolbar)
        val top = { view: android.view.View -> IntArray(2).also { view.getLocationOnScreen(it) }[1] }
        assertEquals(0, top(bar))
        assertTrue(top(bar) + bar.height <= top(modules.findViewById(AppResources.id.course_detail_title)))
        (0 until bar.childCount).map { bar.getChildAt(it) }.single { it is android.widget.ImageButton }.tap()
        assertTrue(modules.isFinishing)
        assertEquals(listOf("Store onboarding"), titles(myList))
        // The Completed tab lists it: the pager slides to it as frames are drawn.
        MainScreen.openTab(fragment.requireView().findViewById<com.google.android.material.tabs.TabLayout>(com.renrirel.knownuggets.service.AppResources.id.courseTablayout), 1)
        assertEquals(listOf("Fire safety", "Hand hygiene"), titles(doneList))
        narrows(doneList, listOf("Fire safety", "Hand hygiene")) { assertTrue(settled(doneList, emptyList())) }
        // The finished course shows on screen with its tick, not a progress bar and "0%" beside it.
        val finished = doneList.shownRow(0)
        assertTrue(finished.getGlobalVisibleRect(android.graphics.Rect()))
        assertEquals(listOf(false, true), listOf(AppResources.id.tvModuleProgress, AppResources.id.ivTickIcon).map { finished.findViewById<android.view.View>(it).isShown })
    }

    /** The library tab lists the sections of the user's library; a section with no courses stored is left out, the others show. */
    @Test
    fun theLibraryLeavesOutASectionWithNoCourses() {
        val org = libraryOrg()
        category(org, "lib1", "cat1", "Safety", 1L)
        org.child("nuggets/courseCategory/cat2").setValue(mapOf("name" to "Coming soon", "payload" to mapOf("image" to "soon.png")))
        org.child("nuggets/elroZo/lib1/payload/categories/cat2").setValue(mapOf("id" to "cat2", "seq" to 2L))
        org.child("userFeed/${MainScreen.UID}/elroZo").setValue(mapOf("lib1" to true))
        assertEquals(listOf("Safety"), library()())
    }

    /** Given another library, the library tab lists its sections; a section added to the old library later stays off the tab. */
    @Test
    fun theLibraryFollowsTheLibraryTheUserIsGiven() {
        val org = libraryOrg()
        category(org, "lib1", "cat1", "Safety", 1L)
        org.child("userFeed/${MainScreen.UID}/elroZo").setValue(mapOf("lib1" to true))
        val sections = library()
        assertEquals(listOf("Safety"), sections())
        category(org, "lib2", "cat3", "Stores", 1L)
        org.child("userFeed/${MainScreen.UID}/elroZo").setValue(mapOf("lib2" to true))
        assertEquals(listOf("Stores"), sections())
        category(org, "lib1", "cat4", "Old", 2L)
        assertEquals(listOf("Stores"), sections())
    }

    /** Signed in to an org with the course library on; its course c9, "Fire safety". */
    private fun libraryOrg(): com.google.firebase.database.DatabaseReference {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + mapOf("appBottomTab" to listOf("lms", "more"), "elroZo" to true))
        val org = db.reference.child("clientOrganizations/org1")
        org.child("nuggets/courses/c9/details").setValue(mapOf("subType" to "level-3", "defaultLanguage" to "eng", "totalCount" to 1L,
            "languages" to mapOf("eng" to mapOf("title" to "Fire safety"))))
        return org
    }

    /** The section [id], named [name], holding c9, in the library [library] at [seq]. */
    private fun category(org: com.google.firebase.database.DatabaseReference, library: String, id: String, name: String, seq: Long) {
        org.child("nuggets/courseCategory/$id").setValue(mapOf("name" to name, "payload" to mapOf("courses" to listOf(mapOf("id" to "c9", "seq" to 1L)))))
        org.child("nuggets/elroZo/$library/payload/categories/$id").setValue(mapOf("id" to id, "seq" to seq))
    }

    /** The LMS tab's library page; the titles of the sections it shows once they have had time to come in. */
    private fun library(): () -> List<String> {
        val main = MainScreen.open()
        val page = FeedData.tab<LMSMainFragment>(main).childFragmentManager.fragments.filterIsInstance<CourseLibraryFragment>().single()
        val list = page.requireView().findViewById<RecyclerView>(AppResources.id.rvCourseLibrary)
        return {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            (0 until list.adapter!!.itemCount).map { list.shownRow(it).findViewById<TextView>(AppResources.id.tvCourseSectionTitle).text.toString() }
        }
    }
}
