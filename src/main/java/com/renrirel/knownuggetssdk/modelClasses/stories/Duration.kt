package com.renrirel.knownuggetssdk.modelClasses.stories

// The duration entry ("DT") of a story card's interactions: start and end.
class Duration(val start: Long = 0L, val end: Long = 0L)
