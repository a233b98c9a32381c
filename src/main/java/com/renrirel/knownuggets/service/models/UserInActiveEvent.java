package com.renrirel.knownuggets.service.models;

/**
 * Posted when a signed-in org no longer accepts the user or its details change.
 */
public class UserInActiveEvent {
}
