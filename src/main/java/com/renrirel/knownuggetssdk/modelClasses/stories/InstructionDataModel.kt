/*
 * Pairs a drawable with a title and message, each held as an Int.
 */
package com.renrirel.knownuggetssdk.modelClasses.stories

data class InstructionDataModel(val drawable: Int, var title: Int, var message: Int)
