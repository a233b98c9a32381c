/*
 * Holds a quiz's shuffled question order, per-question option orders and stored answers, and
 * converts them to and from loosely typed maps. fromMap reads lists of Long values and uses list
 * positions as keys; toMap instead nests maps keyed by stringified indices under a single "map"
 * entry.
 */
package com.renrirel.knownuggetssdk.lms.views.coursecards.quizcard

data class RandomMap(
    val questionOrder: List<Int>,
    val optionOrders: Map<Int, List<Int>>,
    val answers: Map<Int, String> = emptyMap()
) {
    companion object {
        fun fromMap(map: Map<String, Any>): RandomMap {
            // Elements that are not Long are dropped, so [2L, "x", 0L] gives [2, 0]; a missing or
            // non-list entry yields an empty list.
            val questionOrder = (map["questionOrder"] as? List<*>)?.mapNotNull {
                (it as? Long)?.toInt()
            } ?: emptyList()
            // Skipped non-list entries keep their position as a key, so [[1L, 0L], null, [0L]]
            // maps 0 to [1, 0] and 2 to [0].
            val optionOrders = (map["optionOrders"] as? List<*>)?.mapIndexedNotNull { index, value ->
                (value as? List<*>)?.mapNotNull {
                    (it as? Long)?.toInt()
                }?.let { index to it }
            }?.toMap() ?: emptyMap()
            val answers =
                (map["answers"] as? List<*>)
                    ?.mapIndexedNotNull { index, value ->
                        (value as? String)?.let { index to it }
                    }
                    ?.toMap()
                    ?: emptyMap()
            return RandomMap(questionOrder, optionOrders, answers)
        }
    }

    fun toMap(): Map<String, Any> {
        val optionOrdersMap = optionOrders.mapKeys { it.key.toString() }
        val answersMap = answers.mapKeys { it.key.toString() }
        val listMap = mapOf(
            "questionOrder" to questionOrder,
            "optionOrders" to optionOrdersMap,
            "answers" to answersMap
        )
        return hashMapOf("map" to listMap)
    }
}
