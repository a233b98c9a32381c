/*
 * Data holder for one mutable course ID string, empty by default.
 */
package com.renrirel.knownuggetssdk.lms.busevents

data class LmsJourneyNextCourseCompletionEvent(var courseID:String = "")
