/*
 * Data holder for one mutable integer index, which defaults to -1.
 */
package com.renrirel.knownuggetssdk.lms.busevents

data class LmsCourseCompletionEvent(var index: Int = -1)
