/*
 * Callbacks for course library sections: a section added or removed, a clear with no argument, or
 * a database error.
 */
package com.renrirel.knownuggetssdk.lms.views.courseLibrary.callbacks

import com.renrirel.knownuggetssdk.lms.views.courseLibrary.modelclass.CourseLibrarySection

interface CourseLibrarySectionsCallback {
    fun onSectionsAdded(section: CourseLibrarySection)
    fun onSectionRemoved(section: CourseLibrarySection)
    fun onClearSection()
    fun onDbError()
}
