/*
 * Value-compared holder for one mutable Boolean, defaulting to false when omitted.
 */
package com.renrirel.knownuggetssdk.bus.events

data class EditTextEvent(var clearEt: Boolean = false)
