/*
 * Non-data class with one mutable Boolean defaulting false, so equality uses identity.
 */
package com.renrirel.knownuggetssdk.bus.events

class LMSLaunchNextCourseEvent(var launched: Boolean = false)
