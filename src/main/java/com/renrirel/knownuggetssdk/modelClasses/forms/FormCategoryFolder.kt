/*
 * Groups user forms under one category, identified by categoryId.
 */
package com.renrirel.knownuggetssdk.modelClasses.forms

data class FormCategoryFolder(
    var userForms: ArrayList<UserForm> = ArrayList(),
    var categoryId: String = "",
    var categoryName: String = ""
) {
    override fun equals(other: Any?): Boolean {
        return if ((other as FormCategoryFolder).categoryId == categoryId) true
        else super.equals(other)
    }

    override fun hashCode(): Int {
        // Hashing categoryId alone keeps folders with equal categoryIds in the same hash bucket.
        val result = categoryId.hashCode()
        return result
    }


}
