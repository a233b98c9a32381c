package com.renrirel.knownuggetssdk.bus.events

/**
 *  Event for clicks on status data
 */
data class StatusCountLayoutClickEvent(
    var isTaskClicked:Boolean = false,
    var isCourseClicked:Boolean = false,
    var isNewCourseClicked:Boolean = false,
    var isIssueClicked:Boolean = false,
    var isFormClicked:Boolean = false
)
