package com.renrirel.knownuggetssdk.lms.views.courseLibrary.callbacks

import com.renrirel.knownuggetssdk.lms.views.courseLibrary.modelclass.ElroZoSection

interface ElroZoSectionsCallback {
    fun onSectionsAdded(section: ElroZoSection)
    fun onSectionRemoved(section: ElroZoSection)
    /**
     * Takes no argument, unlike onClearItem, which is scoped to one section id.
     */
    fun onClearSection()
    fun onDbError()
}
