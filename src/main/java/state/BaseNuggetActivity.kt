package state

// Process-wide launch state shared by the LMS course list, module list, journey and completion screens.
class BaseNuggetActivity {

    private var autoStartBlocked = false

    val isAutoStartBlocked: Boolean
        get() = autoStartBlocked

    fun setAutoStartBlocked(blocked: Boolean) {
        autoStartBlocked = blocked
    }

    // Number of valid courses last counted by LMSCourseFBHelper.setListenerForLMSCount.
    fun completionCount(): Int = counter.count

    class CourseCounter {
        var count = 0
            private set

        fun updateCount(count: Int) {
            this.count = count
        }
    }

    companion object {
        @JvmStatic
        val instance = BaseNuggetActivity()

        @JvmStatic
        val counter = CourseCounter()

        @JvmStatic
        var autoStart = false

        @JvmStatic
        var showLessonList = false

        // Set when the last lesson of a course completes, so the next course is opened and started.
        @JvmStatic
        var shouldLaunchNextCourse = false

        @JvmStatic
        val launchNextCourse: Boolean
            get() = shouldLaunchNextCourse

        @JvmStatic
        var skipDirectLaunch = false

        @JvmStatic
        var isJourneyStart = false
    }
}
