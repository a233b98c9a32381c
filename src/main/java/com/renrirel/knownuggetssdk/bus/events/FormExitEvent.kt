/*
 * One mutable Boolean, false by default, with equality compared by value.
 */
package com.renrirel.knownuggetssdk.bus.events

data class FormExitEvent(var isFormExit: Boolean = false)
