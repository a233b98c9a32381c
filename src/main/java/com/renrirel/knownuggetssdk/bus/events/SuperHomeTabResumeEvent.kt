package com.renrirel.knownuggetssdk.bus.events

/**
 *  Event for signalling the super home tab has been resumed
 */
class SuperHomeTabResumeEvent
