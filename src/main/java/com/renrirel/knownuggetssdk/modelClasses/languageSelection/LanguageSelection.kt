/*
 * Mutable record of one language option, with a selected flag settable in place.
 */
package com.renrirel.knownuggetssdk.modelClasses.languageSelection

data class LanguageSelection (
 var langId: String = "",
 var name: String = "",
 var locale: String = "",
 var order: Long = 0,
 var selected : Boolean = false

 )
