/*
 * Holds one interaction on a story card, with optional timing and placement plus a free-form
 * content map.
 */
package com.renrirel.knownuggetssdk.modelClasses.stories

data class CardInteractions(val key: String = "",
                            val duration: Duration? = null,
                            val content: HashMap<String, Any> = HashMap(),
                            val dim: Dimension? = null,
                            val type: String = "")
