/*
 * Callbacks for course library section items: one added with its section name, one removed, a
 * clear by section id, or a database error.
 */
package com.renrirel.knownuggetssdk.lms.views.courseLibrary.callbacks

import com.renrirel.knownuggetssdk.lms.views.courseLibrary.modelclass.CourseLibrarySectionItem

interface CourseLibrarySectionItemsCallback {
    fun onSectionItemAdded(sectionItem: CourseLibrarySectionItem, sectionName: String)
    fun onSectionItemRemoved(sectionItem: CourseLibrarySectionItem)
    fun onClearItem(sectionId: String)
    fun onDbError()
}
