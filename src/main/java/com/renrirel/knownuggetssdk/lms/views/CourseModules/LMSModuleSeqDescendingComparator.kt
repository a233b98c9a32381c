/*
 * Sorts module maps by their "seq" value, largest first, because it reads right's seq before
 * left's. A missing or non-Long seq counts as 0. Every element must be a HashMap, or the cast
 * throws.
 */
package com.renrirel.knownuggetssdk.lms.views.CourseModules

import kotlin.comparisons.compareValues

class LMSModuleSeqDescendingComparator : Comparator<Any?> {
    override fun compare(left: Any?, right: Any?): Int {
        val firstSeq = if ((right as HashMap<*, *>).containsKey("seq") &&
            (right)["seq"] is Long
        )
            (right)["seq"] as Long
        else 0L
        val secondSeq = if ((left as HashMap<*, *>).containsKey("seq") &&
            (left)["seq"] is Long
        )
            (left)["seq"] as Long
        else 0L
        return compareValues(firstSeq, secondSeq)
    }
}
