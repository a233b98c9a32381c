package state

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

// Process-wide launch state shared by the LMS course list, module list, journey and completion screens.
class BaseNuggetActivity {

    private var autoStartBlocked = false

    val isAutoStartBlocked: Boolean
        get() = autoStartBlocked

    fun setAutoStartBlocked(blocked: Boolean) {
        autoStartBlocked = blocked
    }

    fun logEvent(event: String, context: Context) {
        FirebaseAnalytics.getInstance(context).logEvent(event, Bundle())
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
        fun getInstance(context: Context) = instance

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
