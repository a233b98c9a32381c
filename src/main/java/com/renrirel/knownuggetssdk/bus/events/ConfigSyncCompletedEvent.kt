package com.renrirel.knownuggetssdk.bus.events

/**
 * Event signaling that a configuration sync has completed.
 */
data class ConfigSyncCompletedEvent(
    val lastSyncTime: Long?,
    val triggeredByForceSync: Boolean = false
)
