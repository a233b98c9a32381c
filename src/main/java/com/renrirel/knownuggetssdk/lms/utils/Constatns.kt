/*
 * Holds string constants: six question-type identifiers plus the key strings "answer" and
 * "isLimit".
 */
package com.renrirel.knownuggetssdk.lms.utils

object Constatns {

    const val TYPE_MCQ = "mcq"
    const val TYPE_MCQ_IMAGE = "mcq-image"
    const val TYPE_CHECKBOX = "checkbox"
    const val TYPE_MATCH = "match"
    const val TYPE_DRAG_N_DROP = "dragndrop"
    /**
     * The value is plural "hotspots", unlike the constant name.
     */
    const val TYPE_HOTSPOT = "hotspots"

    const val ANSWER ="answer"


    const val CHECKBOX_IS_LIMIT ="isLimit"
}
