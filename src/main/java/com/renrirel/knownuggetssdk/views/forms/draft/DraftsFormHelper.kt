/*
 * Holds static lookups that match drafts and forms by comparing a form's key with a draft's
 * formId.
 */
package com.renrirel.knownuggetssdk.views.forms.draft

import com.renrirel.knownuggetssdk.modelClasses.DraftForm
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm

class DraftsFormHelper {

    companion object{

        /**
         * Output follows userForms order, then draft order: forms [A, B] with drafts [b1→B, a1→A,
         * x→X] give [a1, b1]. Unmatched drafts are dropped, and a key repeated in userForms
         * repeats its drafts.
         */
        fun getDraftForms(draftForm: ArrayList<DraftForm>, userForms: ArrayList<UserForm>): List<DraftForm> {
            val consolidateList: MutableList<DraftForm> = ArrayList()
            for (form in userForms) {
                val draftForms = ArrayList<DraftForm>()
                for (draft in draftForm) {
                    if (form.key == draft.formId) draftForms.add(draft)
                }
                consolidateList.addAll(draftForms)
            }
            return consolidateList
        }

        /**
         * Linear search that returns the first form whose key matches, or null.
         */
        fun getUserForm(userForms: ArrayList<UserForm>, formKey: String): UserForm? {
            for (form in userForms) {
                if (form.key == formKey) return form
            }
            return null
        }
    }
}
