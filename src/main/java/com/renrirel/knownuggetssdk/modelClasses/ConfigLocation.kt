/*
 * Holds a location id and name; equals requires the same class and matching id and name.
 */
package com.renrirel.knownuggetssdk.modelClasses

data class ConfigLocation(
    var id: String = "",
    var name: String = ""
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ConfigLocation

        if (id != other.id) return false
        if (name != other.name) return false

        return true
    }
}
