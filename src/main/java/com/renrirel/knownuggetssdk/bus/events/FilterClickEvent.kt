/*
 * Holds a required page name and a mutable Boolean flag defaulting true.
 */
package com.renrirel.knownuggetssdk.bus.events

data class FilterClickEvent(
    var pageName: String,
    var isFilterClicked: Boolean = true
)
