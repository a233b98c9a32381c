package com.renrirel.knownuggetssdk.assetmanagement.ui.list

/**
 * Service status for an asset
 */
enum class ServiceStatus { OVERDUE, DUE_SOON, UP_TO_DATE, NONE }
