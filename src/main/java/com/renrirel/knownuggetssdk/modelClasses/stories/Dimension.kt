/*
 * Holds a box's height, width, rotation and x, y position, where only rotation may be null.
 */
package com.renrirel.knownuggetssdk.modelClasses.stories

data class Dimension(val height: Double = 0.0,
                     val width: Double = 0.0,
                     val rotation: Double? = 0.0,
                     val x: Double = 0.0,
                     val y: Double = 0.0)
