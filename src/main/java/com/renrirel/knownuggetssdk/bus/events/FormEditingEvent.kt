/*
 * Data class wrapping one mutable Boolean; no-argument construction yields false.
 */
package com.renrirel.knownuggetssdk.bus.events

data class FormEditingEvent(var isFormEditing: Boolean = false)
