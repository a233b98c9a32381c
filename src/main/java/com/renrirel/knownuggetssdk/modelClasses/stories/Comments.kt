/*
 * Holds one comment with its author, creation time and key.
 */
package com.renrirel.knownuggetssdk.modelClasses.stories

data class Comments(
        val userId: String = "",
        val createdAt: Long = 0,
        val comment: String = "",
        var userName: String = "",
        var avatar: String = "",
        var key: String = ""
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val comments = other as Comments

        // Only key decides equality, so comments sharing a key are equal even with different text,
        // and hashCode also uses key alone to stay consistent.
        if (key != comments.key) return false

        return true
    }

    override fun hashCode(): Int {
        return key.hashCode()
    }
}
