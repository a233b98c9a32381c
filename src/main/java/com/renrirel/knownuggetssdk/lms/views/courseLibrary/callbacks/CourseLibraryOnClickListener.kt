/*
 * Receives the course library item whose course was clicked, through its one method.
 */
package com.renrirel.knownuggetssdk.lms.views.courseLibrary.callbacks

import com.renrirel.knownuggetssdk.lms.views.courseLibrary.modelclass.CourseLibrarySectionItem

interface CourseLibraryOnClickListener {
    fun onCourseClicked(courseLibrarySectionItem: CourseLibrarySectionItem)


}
