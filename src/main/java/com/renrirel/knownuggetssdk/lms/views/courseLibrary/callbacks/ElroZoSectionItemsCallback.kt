package com.renrirel.knownuggetssdk.lms.views.courseLibrary.callbacks

import com.renrirel.knownuggetssdk.lms.views.courseLibrary.modelclass.ElroZoSectionItem

interface ElroZoSectionItemsCallback {
    fun onSectionItemAdded(sectionItem: ElroZoSectionItem, sectionName: String)
    fun onSectionItemRemoved(sectionItem: ElroZoSectionItem)
    /**
     * Identifies the section by id, whereas the other item events pass items.
     */
    fun onClearItem(sectionId: String)
    fun onDbError()
}
