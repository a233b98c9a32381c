/*
 * Shuffles a quiz's questions and each question's options, rewrites the 1-based answer strings to
 * match, and records the permutation in a RandomMap. randomizeQuizPayload produces the shuffled
 * quiz and the map, whose questionOrder, optionOrders and answers are all keyed by shuffled
 * question position. remapAnswerForAnalytics uses that map to turn a response given on the
 * shuffled quiz back into original question and option numbers. restoreQuizFromMap applies the
 * same map to an unshuffled payload to rebuild the shuffled arrangement.
 */
package com.renrirel.knownuggetssdk.lms.views.coursecards.quizcard

class QuizRandomizer {

    /**
     * Randomizes the questions and options of a quiz payload.
     *
     * @param originalPayload The original quiz data.
     * @return Pair of (randomizedQuizData, randomMap).
     *  - randomizedQuizData: The quiz map with shuffled questions/options
     *  - randomMap: Metadata to restore the original order
     */
    fun randomizeQuizPayload(originalPayload: Map<String, Any?>): Pair<Map<String, Any?>, RandomMap> {
        // Shuffling only happens when the flag is an actual Boolean true; a missing flag, a string
        // or false returns the input unchanged with an empty map.
        if (originalPayload["isRandomizeQuiz"] !is Boolean || !(originalPayload["isRandomizeQuiz"] as Boolean)) {
            return originalPayload to RandomMap(emptyList(), emptyMap())
        }

        val payload = originalPayload["payload"] as? Map<String, Any?>
            ?: return originalPayload to RandomMap(emptyList(), emptyMap())
        val questions = payload["questions"] as? List<Map<String, Any?>>
            ?: return originalPayload to RandomMap(emptyList(), emptyMap())

        // withIndex keeps each question's original position, so questionOrder[k] is the original
        // index of the question now at position k; for example, [2,0,1] means the first question
        // shown was originally the third.
        val shuffledQuestions = questions.withIndex().shuffled()
        val newQuestions = mutableListOf<Map<String, Any?>>()

        val questionOrder = shuffledQuestions.map { it.index }
        val optionOrders = mutableMapOf<Int, List<Int>>()
        val answers = mutableMapOf<Int, String>()

        shuffledQuestions.forEachIndexed { newIndex, indexedValue ->
            val question = indexedValue.value.toMutableMap()
            val questionType = question["type"] as? String

            // Skip randomizing options for non-option types
            if (questionType in listOf("hotspots", "match", "dragndrop")) {
                newQuestions.add(question)
                return@forEachIndexed
            }

            // Check if options exist
            if (question["options"] == null || question["options"] !is List<*>) {
                newQuestions.add(question)
                return@forEachIndexed
            }

            val options = (question["options"] as? List<*>)?.toMutableList() ?: mutableListOf<Any?>()

            val pairedOptions = options.withIndex().shuffled()
            val shuffledOptionValues = pairedOptions.map { it.value }
            // newOptionOrder[i] is the original index of the option now shown at position i.
            val newOptionOrder = pairedOptions.map { it.index } 

            question["options"] = shuffledOptionValues
            optionOrders[newIndex] = newOptionOrder

            // Recalculate the correct answer for the shuffled options and keep the original one
            val originalAnswerStr = question["answer"] as? String ?: ""
            // Answers are comma-separated 1-based option numbers, and non-numeric parts are
            // dropped. Example: options [A,B,C] with answer "1" and newOptionOrder [2,0,1] are
            // shown as [C,A,B]; original index 0 now sits at position 1, so the new answer is "2".
            val originalCorrectIndices = originalAnswerStr.split(",")
                .mapNotNull { it.trim().toIntOrNull()?.minus(1) }
            val mappedCorrectIndices = originalCorrectIndices.mapNotNull { originalIndex ->
                val newIdx = newOptionOrder.indexOf(originalIndex)
                if (newIdx >= 0) newIdx + 1 else null 
            }
            val newCorrectAnswer = mappedCorrectIndices.joinToString(",") { it.toString() }

            question["answer"] = newCorrectAnswer
            // A missing or non-string answer gives an empty new answer and an empty
            // originalAnswer.
            question["originalAnswer"] = originalAnswerStr

            answers[newIndex] = newCorrectAnswer

            newQuestions.add(question)
        }

        // The outer map, the payload and each question are copies, so the caller's input maps are
        // not modified.
        val randomizedQuiz = originalPayload.toMutableMap()
        val newPayload = HashMap<String, Any?>(payload)
        newPayload["questions"] = newQuestions
        randomizedQuiz["payload"] = newPayload

        return randomizedQuiz to RandomMap(questionOrder, optionOrders, answers)
    }

    fun remapAnswerForAnalytics(
        answerMap: HashMap<String, Any?>,
        randomMap: RandomMap
    ): HashMap<String, Any?> {
        // question holds the shuffled position; if it is absent, not an Int, or beyond
        // questionOrder, the map is returned as it is.
        val randomizedIndex = answerMap["question"] as? Int ?: return answerMap

        val originalIndex = randomMap.questionOrder.getOrNull(randomizedIndex)
            ?: return answerMap

        val newMap = HashMap(answerMap)
        newMap["question"] = originalIndex

        // Questions with no optionOrders entry, such as non-option types, only get their question
        // index remapped.
        val optionMapping = randomMap.optionOrders[randomizedIndex]
            ?: return newMap

        val rawResponse = answerMap["response"]

        when (rawResponse) {
            is String -> {
                if (rawResponse.isBlank()) return newMap

                // Each selected 1-based number on the shuffled quiz is converted through
                // optionMapping. With mapping [2,0,1], the response "1,3" becomes original indices
                // 2 and 1 and is reported as "3,2"; out-of-range numbers are dropped.
                val selectedIndices = rawResponse
                    .split(",")
                    .mapNotNull { it.trim().toIntOrNull()?.minus(1) } 

                val originalIndices = selectedIndices.mapNotNull { randomizedIdx ->
                    optionMapping.getOrNull(randomizedIdx)
                }

                val originalResponse = originalIndices.joinToString(",") {
                    (it + 1).toString()
                }
                newMap["response"] = originalResponse
            }

            is List<*> -> {
                // A list response keeps its list shape, and non-string entries are skipped.
                val selectedIndices = rawResponse
                    .mapNotNull { it as? String }
                    .mapNotNull { it.trim().toIntOrNull()?.minus(1) } 

                val originalIndices = selectedIndices.mapNotNull { randomizedIdx ->
                    optionMapping.getOrNull(randomizedIdx)
                }

                val originalResponse = originalIndices.map { (it + 1).toString() }
                newMap["response"] = originalResponse
            }
        }

        return newMap
    }

    fun restoreQuizFromMap(
        originalPayload: Map<String, Any?>,
        map: RandomMap
    ): Map<String, Any?> {
        val payload = originalPayload["payload"] as? Map<String, Any?> ?: return originalPayload
        val questions = payload["questions"] as? List<Map<String, Any?>> ?: return originalPayload

        // Each original question is placed at its shuffled position and its options are put into
        // shuffled order, so the result matches what randomizeQuizPayload produced for the same
        // map.
        val newQuestions = map.questionOrder.mapIndexed { randomizedIndex, originalIndex ->
            val question = questions[originalIndex].toMutableMap() 

            val optionMapping = map.optionOrders[randomizedIndex]
            if (optionMapping != null && question["options"] is List<*>) {
                val options = question["options"] as List<Any?>

                val originalOptions = optionMapping.map { randomizedIdx ->
                    options.getOrNull(randomizedIdx) ?: ""
                }

                question["options"] = originalOptions
            }

            // The answer comes from the map and is already renumbered for the shuffled options.
            map.answers[randomizedIndex]?.let {
                question["answer"] = it
            }

            question
        }

        val updatedQuiz = originalPayload.toMutableMap()
        updatedQuiz["payload"] = payload + ("questions" to newQuestions)

        return updatedQuiz
    }
}
