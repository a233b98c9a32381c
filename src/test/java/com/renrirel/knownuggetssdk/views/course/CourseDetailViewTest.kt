package com.renrirel.knownuggetssdk.views.course

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.fragments.forms.MainTabs
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.activities.coursedetail.CourseDetailActivity
import com.renrirel.knownuggetssdk.modelClasses.course.CourseDetail
import com.renrirel.knownuggetssdk.views.course.coursedetail.model.data.CourseDetailNugget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 39's rules (the job test opens a course from the Learn tab, in CourseFragmentTest): a course taken in sequence opens a lesson only after the previous one is done. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class CourseDetailViewTest {

    private fun openCourse(): CourseDetailActivity {
        val db = Session.signIn()
        val uid = Helper.getUserUid(RuntimeEnvironment.getApplication())
        val org = db.reference.child("clientOrganizations/org1")
        for ((key, name) in listOf("n1" to "Wear gloves", "n2" to "Lift safely", "n3" to "Report spills")) {
            org.child("nuggets/general/$key").setValue(mapOf("name" to name, "classificationType" to "general", "createdAt" to 1L))
        }
        org.child("userFeed/$uid/course/crs1/progress").setValue(mapOf("n1" to mapOf("status" to "completed")))
        // The extras the course list passes (MyCoursesView.onCourseClicked).
        val course = CourseDetail().apply {
            setCourseId("crs1"); setTitle("Safety 101"); setDescription("Basics"); setShouldConsumeInSequence(true)
            setNuggets(ArrayList(listOf("n1", "n2", "n3").mapIndexed { i, key ->
                CourseDetailNugget().apply { setKey(key); setClassificationType("general"); setOrder(i + 1L) } }))
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity::class.java)
            .putExtra("courseDetail", course).putExtra("courseType", "myCourses")
        val screen = Robolectric.buildActivity(CourseDetailActivity::class.java, intent).setup().get()
        Session.idle()
        return screen
    }

    private fun states(list: RecyclerView) = (0 until list.adapter!!.itemCount).map {
        val row = MainTabs.row(list, it)
        row.findViewById<TextView>(AppResources.id.nugget_title).text.toString() to
            row.findViewById<TextView>(AppResources.id.nugget_status).text.toString()
    }

    @Test
    fun inSequenceALessonOpensOnlyAfterThePreviousIsDone() {
        val screen = openCourse()
        val list = screen.findViewById<RecyclerView>(AppResources.id.course_detail_recycler_view)
        assertEquals(listOf("completed", "start", ""), states(list).map { it.second.lowercase() })
        MainTabs.row(list, 2).findViewById<android.view.View>(AppResources.id.row_course_parent_layout).performClick()
        assertNull(shadowOf(screen).nextStartedActivity)
    }
}
