/*
 * Holds one form section's order, title, id and user fields; two sections count as equal only when
 * all five fields match.
 */
package com.renrirel.knownuggetssdk.modelClasses.forms

data class FormSection(
    var order: Long = -1,
    var title: String = "",
    var sectionId: String = "",
    var userName: String = "",
    var userId: String = ""
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FormSection) return false

        if (order != other.order) return false
        if (title != other.title) return false
        if (sectionId != other.sectionId) return false
        if (userName != other.userName) return false
        if (userId != other.userId) return false

        return true
    }
}
