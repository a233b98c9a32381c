/*
 * Holds the last saved task filter choices in one process-wide object. TaskFilterView sets the
 * shared fields on save and copies them into the maps, which are keyed by issue type.
 */
package com.renrirel.knownuggetssdk.customViews.filterView

import androidx.core.util.Pair
import com.renrirel.knownuggetssdk.modelClasses.ConfigLocation
import com.renrirel.knownuggetssdk.modelClasses.TaskFilterSelection

object FilterValue {
    var issueType: String? = ""
    var status: String? = ""
    /**
     * Keyed by issue type. A reset stores null under that key rather than removing the entry.
     */
    var locationValueMap = HashMap<String?, ConfigLocation?>()
    var calendarSelection: Pair<Long, Long>? = null
    var location: ConfigLocation? = null
    var issueTypeValueMap = HashMap<String?, String?>()
    var reportedByValueMap = HashMap<String?, String?>()
    var searchQuery: String? = ""
    var calendarSelectionValueMap = HashMap<String?, Pair<Long, Long>?>()
    var source: TaskFilterSelection? = null
    var sort: TaskFilterSelection? = null
}
