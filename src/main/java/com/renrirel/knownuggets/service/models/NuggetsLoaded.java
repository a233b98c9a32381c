package com.renrirel.knownuggets.service.models;

/**
 * Posted once a list of nuggets has been loaded.
 */
public class NuggetsLoaded {
}
