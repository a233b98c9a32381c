package com.renrirel.knownuggetssdk.modelClasses

data class TaskFilterSelection(
    var id: String = "",
    var name: String = ""
) {
    // Selections are equal when their ids match; the name is ignored.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TaskFilterSelection

        // List lookups such as contains and indexOf match by id alone.
        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
