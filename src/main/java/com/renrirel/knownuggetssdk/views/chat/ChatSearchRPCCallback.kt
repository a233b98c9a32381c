/*
 * Receives one search result as a map, or null when none arrived.
 */
package com.renrirel.knownuggetssdk.views.chat

interface ChatSearchRPCCallback {
    fun onChatResponse(responseMap: HashMap<*, *>? = null)
}
