/*
 * Holds a Boolean defaulting true and a page string, both mutable and value-compared.
 */
package com.renrirel.knownuggetssdk.bus.events

data class FilterHighlightEvent(var isFiltered: Boolean = true, var pageType: String = "")
