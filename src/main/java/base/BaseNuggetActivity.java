package base;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/** State shared by the nugget and course screens of one session: course launch flags and the course count. */
public class BaseNuggetActivity {

    public static final BaseNuggetActivity instance = new BaseNuggetActivity();
    public static final CourseCounter counter = new CourseCounter();

    public static boolean isJourneyStart = false;
    public static boolean autoStart = false;
    public static boolean launchNextCourse = false;
    public static boolean showLessonList = false;
    public static boolean shouldLaunchNextCourse = false;
    public static boolean skipDirectLaunch = false;

    private boolean autoStartBlocked = false;

    public static BaseNuggetActivity getInstance(Context context) {
        return instance;
    }

    public boolean isAutoStartBlocked() {
        return autoStartBlocked;
    }

    public void setAutoStartBlocked(boolean autoStartBlocked) {
        this.autoStartBlocked = autoStartBlocked;
    }

    /** Number of the user's valid courses counted so far. */
    public int completionCount() {
        return counter.getCount();
    }

    public void logEvent(String event, Context context) {
        FirebaseAnalytics.getInstance(context).logEvent(event, new Bundle());
    }

    public static class CourseCounter {
        private int count = 0;

        public void updateCount(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }
    }
}
