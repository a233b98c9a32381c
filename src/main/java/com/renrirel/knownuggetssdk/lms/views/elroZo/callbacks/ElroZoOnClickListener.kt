package com.renrirel.knownuggetssdk.lms.views.elroZo.callbacks

import com.renrirel.knownuggetssdk.lms.views.elroZo.modelclass.ElroZoSectionItem

/**
 * Receives the section item whose course was clicked in the library.
 */
interface ElroZoOnClickListener {
    fun onCourseClicked(elroZoSectionItem: ElroZoSectionItem)


}
