package com.renrirel.knownuggetssdk.modelClasses.forms

import com.renrirel.knownuggetssdk.modelClasses.DraftForm

data class FormActionOn(
    var key: String = "",
    var completeBy: Long = 2,
    var lastFilled: Long = 0,
    var remindedAt: Long = 1,
    var userName: String="",
    var responseId: String = "",
    var locationId: String = "",
    var roleId: String = ""
):DraftForm(){
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FormActionOn) return false

        // Keys decide only when both are non-empty. If either key is empty, formId decides, so
        // keys "a" and "" compare by formId.
        return if (!key.isNullOrEmpty() && !other.key.isNullOrEmpty()) {
            key == other.key
        } else {
            formId == other.formId
        }
    }

    override fun hashCode(): Int {
        // Equality may rest on key alone or on formId alone, so no single field can feed the hash.
        return 0
    }

}
