/*
 * Data class with one read-only Boolean, false unless given at construction.
 */
package com.renrirel.knownuggetssdk.bus.events

data class LMSCourseViewFinishEvent(val viewClosed: Boolean = false)
