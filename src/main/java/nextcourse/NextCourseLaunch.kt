/*
 * Lets Java read BaseNuggetActivity's flag for launching the next course.
 */
package nextcourse

import state.BaseNuggetActivity

object NextCourseLaunch {
    @JvmStatic
    fun isNextCourseEnabled(): Boolean = BaseNuggetActivity.launchNextCourse
}
