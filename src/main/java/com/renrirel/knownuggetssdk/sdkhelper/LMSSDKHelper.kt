/*
 * Collects options for launching one course through a chainable builder, then fetches that course
 * for the user and opens its detail view. Each setter only stores a value and returns the concrete
 * builder from getThis, so calls can be chained in any order. The stored values are read only when
 * the fetch succeeds, so every setter must run before launchCourse.
 */
package com.renrirel.knownuggetssdk.sdkhelper

import android.content.Context
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.LMSCourseListView
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.LMSSingleCourseFBHelper
import java.util.HashMap

class LMSSDKHelper private constructor() {

    /**
     * The self-referencing bound lets a subclass pass its own type as T, so the setters inherited
     * here return that subclass rather than this base class.
     */
    abstract class LMSBuilder<T : LMSBuilder<T>>(context: Context?, courseAliasId: String?) {
        private var context: Context? = null
        private var courseAliasId: String? = null
        private var rocc = false
        private var lbb = false
        private var callback: KnowNuggetsSDK.LMSCourseViewCallBack? = null
        private var lang = ""
        private var coc = false
        private var hsbb = false
        /**
         * Every flag starts false except the lesson list, which is shown unless
         * showLessonList(false) is called.
         */
        private var sll = true

        private fun startLmsCourseDetailsView(
                context: Context,
                lmsData: HashMap<String, Any>,
                isCourseCompleted: Boolean,
                courseAliasId: String,
                lockBackButton: Boolean,
                lmsCourseViewCallBack: KnowNuggetsSDK.LMSCourseViewCallBack,
                lang: String,
                courseOnCompletion: Boolean,
                hideSoftBackButton: Boolean,
                showLessonList: Boolean) {

            // The argument between courseOnCompletion and hideSoftBackButton is fixed at true, so
            // no builder setting can change it.
            LMSCourseListView.launchCourseDetailView(context, lmsData, isCourseCompleted,
                    courseAliasId, lockBackButton, lmsCourseViewCallBack,
                    lang, courseOnCompletion, true, hideSoftBackButton, showLessonList)
        }

        fun setRestartCompletedCourse(restartOnCourseCompletion: Boolean): T {
            rocc = restartOnCourseCompletion
            return getThis()
        }

        fun lockBackButton(lockBackButton: Boolean): T {
            lbb = lockBackButton
            return getThis()
        }

        fun setLmsCallBack(lmsCourseViewCallBack: KnowNuggetsSDK.LMSCourseViewCallBack): T {
            callback = lmsCourseViewCallBack
            return getThis()
        }

        fun setLanguage(lang: String): T {
            this.lang = lang
            return getThis()
        }

        fun setCourseOnCompletion(courseOnCompletion: Boolean): T {
            coc = courseOnCompletion
            return getThis()
        }

        fun hideSoftBackButton(hideSoftBackButton: Boolean): T {
            hsbb = hideSoftBackButton
            return getThis()
        }

        fun showLessonList(showLessonList: Boolean): T {
            sll = showLessonList
            return getThis()
        }

        /**
         * The returned helper is made with no arguments and holds none of the values set on this
         * builder.
         */
        fun build(): LMSSDKHelper {
            return LMSSDKHelper()
        }

        fun launchCourse() {
            // Context and alias id are forced non-null here, so a builder made with null for
            // either throws as soon as launchCourse runs.
            LMSSingleCourseFBHelper.fetchLMSCourseDetails(context!!, courseAliasId!!, rocc,
                object : LMSSingleCourseFBHelper.LMSCourseForUserFBCallback {
                    override fun onLMSCourseForUserSuccess(lmsData: HashMap<String, Any>, isCourseCompleted: Boolean) {
                        // The host hears of success before the detail view is started.
                        callback?.onLMSCourseSuccess()
                        // The callback is forced non-null, so setLmsCallBack must be called first
                        // or a successful fetch throws at this point.
                        startLmsCourseDetailsView(context!!, lmsData, isCourseCompleted,
                            courseAliasId!!, lbb, callback!!, lang, coc, hsbb, sll)
                    }

                    override fun onLMSCourseForUserFailed(msg: String) {
                        callback?.onLMSCourseFailed()
                    }
                })
        }

        /**
         * Subclasses return themselves, which is what makes each setter's return value usable for
         * chaining.
         */
        protected abstract fun getThis(): T

        /**
         * This runs after the property initializers above, so the constructor values replace their
         * null defaults.
         */
        init {
            this.context = context
            this.courseAliasId = courseAliasId
        }
    }
}
