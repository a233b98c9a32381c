/*
 * Groups the lists of user forms, form actions, and category folders with their forms. Two groups
 * count as equal only when all five lists are equal, checked one by one.
 */
package com.renrirel.knownuggetssdk.modelClasses.forms

data class NewFormExpandableData(
    var userForm: ArrayList<UserForm> = arrayListOf(),
    var allUserForms: ArrayList<UserForm> = arrayListOf(),
    var formActionOn: ArrayList<FormActionOn> = arrayListOf(),
    var formCategoryFolders: ArrayList<FormCategoryFolder> = arrayListOf(),
    var formCategoryFolderUserForms: ArrayList<UserForm> = arrayListOf()
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NewFormExpandableData) return false

        // List equality compares size and then each element's equals in turn, so the same forms in
        // a different order make the groups unequal.
        if (userForm != other.userForm) return false
        if (allUserForms != other.allUserForms) return false
        if (formActionOn != other.formActionOn) return false
        if (formCategoryFolders != other.formCategoryFolders) return false
        if (formCategoryFolderUserForms != other.formCategoryFolderUserForms) return false

        return true
    }
}
