package com.renrirel.knownuggetssdk.modelClasses.forms

import com.renrirel.knownuggetssdk.modelClasses.DraftForm

data class FormResponseData(
    var formName: String = "",
    var formId: String = "",
    var userFormList: ArrayList<DraftForm> = arrayListOf(),
    var userForm: UserForm = UserForm(),
    var locationRoleID: ArrayList<String> = arrayListOf()

) {
    // A matching formId is required, but equality is finally decided by Any's identity check.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        // A null or non-FormResponseData argument fails this check, so it returns false; subclass
        // instances pass it.
        if (other !is FormResponseData) {
            return false
        }
        if (formId != other.formId) return false
        return super.equals(other)
    }
}
