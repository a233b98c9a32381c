package com.renrirel.knownuggetssdk.modelClasses.stories

// The duration entry of a story card's interactions; no caller reads its fields yet.
class Duration
