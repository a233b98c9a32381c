package com.renrirel.knownuggetssdk.lms.views.courseLibrary.callbacks

import com.renrirel.knownuggetssdk.lms.views.courseLibrary.modelclass.ElroZoSectionItem

/**
 * Receives the section item whose course was clicked in the library.
 */
interface ElroZoOnClickListener {
    fun onCourseClicked(elroZoSectionItem: ElroZoSectionItem)


}
