/*
 * Holds two mutable Ints, each defaulting to -1 when not passed.
 */
package com.renrirel.knownuggetssdk.bus.events

data class ImageCarouselEvent(var position: Int = -1, var totalImageSize: Int = -1)
