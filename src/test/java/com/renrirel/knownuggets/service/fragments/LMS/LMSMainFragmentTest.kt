package com.renrirel.knownuggets.service.fragments.LMS

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.activities.MainScreen
import com.renrirel.knownuggets.service.fragments.feed.FeedData
import com.renrirel.knownuggets.service.fragments.forms.MainTabs
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.lms.activities.LanguageSelectionActivity
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.LMSCourseListView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Job 40: the LMS tab lists the user's LMS courses in "my courses", finished ones in
 * "completed"; a course asks for its language first (job 41 goes on in LMSJourneyTest).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class LMSMainFragmentTest {

    @Test
    fun lmsTabListsMyAndCompletedCourses() {
        val db = MainScreen.signInWithOrg(MainScreen.defaultPreferences + ("appBottomTab" to listOf("lms", "more")))
        val uid = Helper.getUserUid(RuntimeEnvironment.getApplication())
        val org = db.reference.child("clientOrganizations/org1")
        org.child("nuggets/courses/j1/details").setValue(mapOf("subType" to "level-4", "defaultLanguage" to "eng",
            "totalCount" to 4L, "finishedCount" to 1L, "languages" to mapOf("eng" to mapOf("title" to "Store onboarding")), "courses" to mapOf("c1" to mapOf("seq" to 0L))))
        // The journey's first course (seq 0) gives the languages the journey is offered in.
        org.child("nuggets/courses/c1/details").setValue(mapOf("subType" to "level-3", "defaultLanguage" to "eng",
            "languages" to mapOf("eng" to mapOf("name" to "English", "locale" to "EN", "order" to 1L),
                "hin" to mapOf("name" to "Hindi", "locale" to "HI", "order" to 2L))))
        org.child("nuggets/courses/c9/details").setValue(mapOf("subType" to "level-3", "defaultLanguage" to "eng",
            "totalCount" to 2L, "languages" to mapOf("eng" to mapOf("title" to "Fire safety"))))
        org.child("userFeed/$uid/courses/j1").setValue(mapOf("classificationType" to "courses", "createdAt" to 1_700_000_000_000L))
        org.child("completedFeed/$uid/courses/c9").setValue(mapOf("classificationType" to "courses", "createdAt" to 1_690_000_000_000L))

        val main = MainScreen.open()
        val fragment = FeedData.tab<LMSMainFragment>(main)
        val my = fragment.childFragmentManager.fragments.filterIsInstance<MyLMSFragment>().single()
        val done = fragment.childFragmentManager.fragments.filterIsInstance<CompletedLMSFragment>().single()
        val myList = MainTabs.find(my.requireView(), LMSCourseListView::class.java).findViewById<RecyclerView>(AppResources.id.lms_rv_course_list)
        val doneList = MainTabs.find(done.requireView(), LMSCourseListView::class.java).findViewById<RecyclerView>(AppResources.id.lms_rv_course_list)
        assertEquals(1, myList.adapter!!.itemCount)
        assertEquals(1, doneList.adapter!!.itemCount)
        val row = MainTabs.row(myList, 0)
        assertEquals("Store onboarding", row.findViewById<TextView>(AppResources.id.tvModuleTitle).text.toString())
        assertEquals("25%", row.findViewById<TextView>(AppResources.id.tvModuleProgress).text.toString())
        assertEquals("Fire safety", MainTabs.row(doneList, 0).findViewById<TextView>(AppResources.id.tvModuleTitle).text.toString())

        // No language chosen yet: the course asks for one first.
        row.findViewById<android.view.View>(AppResources.id.clLMSMain).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(LanguageSelectionActivity::class.java.name, next.component!!.className)
        assertEquals("j1", next.getStringExtra("lmsID"))
    }
}
