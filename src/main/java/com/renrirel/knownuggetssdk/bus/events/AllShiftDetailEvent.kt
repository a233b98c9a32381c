/*
 * Data class holding one mutable Boolean flag, false unless set explicitly.
 */
package com.renrirel.knownuggetssdk.bus.events

data class AllShiftDetailEvent(var onDeletedOrEdited: Boolean = false)
