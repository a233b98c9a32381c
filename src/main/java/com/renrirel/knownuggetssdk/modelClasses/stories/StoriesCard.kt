/*
 * Holds one story card with its order, type, URL and title, a mutable consumedAt and an optional
 * list of card interactions.
 */
package com.renrirel.knownuggetssdk.modelClasses.stories

data class StoriesCard(val key: String = "",
                       val order: Long = 0,
                       val type: String = "",
                       val url: String = "",
                       val title: String? = "",
                       var consumedAt: Long? = 0,
                       val IA: List<CardInteractions>? = null)
