package com.renrirel.knownuggetssdk.bus.events

/**
 *  Event for signalling a check out has been made in the super home tab
 */
data class SuperHomeCheckOutClickEvent(private val swipeToHome:Boolean = false)
