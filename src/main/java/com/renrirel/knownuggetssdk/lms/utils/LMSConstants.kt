/*
 * Gathers string keys and interaction-type identifiers used by the LMS code, plus mutable flags
 * held in one process-wide object.
 */
package com.renrirel.knownuggetssdk.lms.utils

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
object LMSConstants {
  const val IS_DIRECT_LAUNCH = "isFromDirectLaunch"

  //INTERACTION TYPES
  const val TYPE_MCQ_IMAGE = "mcq-image"
  const val TYPE_MCQ = "mcq"
  const val TYPE_CHECKBOX = "checkbox"
  const val TYPE_DRAG_N_DROP = "dragndrop"
  const val TYPE_MATCH = "match"
  const val TYPE_HOTSPOT = "hotspots"

  const val CHECKBOX_IS_LIMIT = "isLimit"
  const val HIDE_SOFT_BACK_BUTTON = "hideSoftBackButton"

  const val ANSWER = "answer"

  /**
   * These vars are global mutable state, so a write anywhere is seen by every later reader in the
   * process.
   */
  var LMS_FEED_COUNT = -1
  var HIDE_TIMER = false
  var SHOW_LESSON_LIST = true
  var LAUNCH_LESSON = false
}
