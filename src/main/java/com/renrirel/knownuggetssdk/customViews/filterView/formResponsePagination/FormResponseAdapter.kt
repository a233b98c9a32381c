/*
 * Shows paged form responses in a RecyclerView by turning each ResponsesForm into a DraftForm, so
 * that the FormViewHolder also built for drafts can render it. Call setFormInfo before items are
 * bound, because formKey, formName, editable and listener are copied onto every DraftForm and
 * holder; until then they are empty strings, false and null. Receiver role names come from
 * ConfigsSyncHelper.mRolesMap when the role ID is known there, and otherwise from the name stored
 * on the response. Items are matched by responseId and compared for content with equality.
 */
package com.renrirel.knownuggetssdk.customViews.filterView.formResponsePagination

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil

import com.google.gson.internal.LinkedTreeMap
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.ConfigsSyncHelper
import com.renrirel.knownuggetssdk.modelClasses.DraftForm
import com.renrirel.knownuggetssdk.modelClasses.ResponsesForm
import com.renrirel.knownuggetssdk.views.forms.SentReceivedFormResponseHelper

import app.forms.DraftFormAdapter
import app.forms.FormViewHolder

class FormResponseAdapter : PagingDataAdapter<ResponsesForm, FormViewHolder>(diffCallback = diffCallback) {
    private var formKey: String = ""
    private var formName: String = ""
    private var editable: Boolean = false
    private var listener: DraftFormAdapter.DraftFormListener? = null
    private var selectedItems = ArrayList<Any>()

    /**
     * Holders already created keep the editable flags they were built with, because
     * onCreateViewHolder reads editable only at creation.
     */
    fun setFormInfo(formKey: String, formName: String, editable: Boolean, listener: DraftFormAdapter.DraftFormListener?) {
        this.formKey = formKey
        this.formName = formName
        this.editable = editable
        this.listener = listener
    }

    override fun onBindViewHolder(holder: FormViewHolder, position: Int) {
        // getItem can return null, for example for a placeholder; toDraftForm still builds a
        // DraftForm from the stored form info.
        val item: ResponsesForm? = getItem(position)
        holder.bind(toDraftForm(item), listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FormViewHolder {
        // Both trailing flags come from editable at creation, and they are always opposite to each
        // other.
        return FormViewHolder(
            LayoutInflater.from(
                parent.context
            ).inflate(R.layout.response_sublist_new_item, parent, false),
            false,
            !editable,
            editable
        )
    }

    private fun toDraftForm(form: ResponsesForm?): DraftForm {
        val draftForm = DraftForm()
        draftForm.formId = formKey
        // With a null form or a null createdAt, this stores the four-character string "null", not
        // a null value.
        draftForm.timeStamp = form?.createdAt.toString()
        draftForm.name = formName
        draftForm.draftFormMap = form?.responsesFormMap
        draftForm.userId = form?.userId
        draftForm.senderId = form?.senderId
        draftForm.editStatus = form?.editStatus
        if (form != null) {
            draftForm.setIsEdited(form.isIsEdited)
        }
        // The names collected are Strings (role names).
        @Suppress("UNCHECKED_CAST")
        draftForm.receiverRoles = extractRoleNames(forRoles = form?.receiverRoles) as ArrayList<String>
        // True as soon as at least one receiver role name was collected; a null or empty role map
        // gives false.
        draftForm.isFromLocation = draftForm.receiverRoles.size > 0
        draftForm.responseKey = form?.responseId
        draftForm.sno = form?.sno
        // The location name is looked up again on every bind rather than cached.
        draftForm.locName = SentReceivedFormResponseHelper.resolveLocationName(form?.locationId)
        draftForm.senderName = form?.senderName
        draftForm.status = form?.status
        draftForm.receiverName=form?.receiverName
        draftForm.matches=form?.matches

        return draftForm
    }

    /**
     * Each map value must be a LinkedTreeMap, the untyped map Gson builds for JSON objects. Any
     * exception stops the loop, and only the names gathered up to that point are returned.
     */
    private fun extractRoleNames(forRoles: HashMap<String?, Any?>?): ArrayList<Any?> {
        val rolesNames = ArrayList<Any?>()

        try {
            val mRolesMap = forRoles
            if (mRolesMap != null) {
                if (!mRolesMap.isEmpty()) {
                    for (roleId in mRolesMap.keys) {
                        val userLinkedTreeMap: LinkedTreeMap<*, *> =
                            mRolesMap[roleId] as LinkedTreeMap<*, *>
                        // A roleId known to the synced config wins, and its configured name is
                        // used; otherwise the roleName saved on the response is used.
                        if (ConfigsSyncHelper.mRolesMap.containsKey(userLinkedTreeMap["roleId"])) {
                            val role: HashMap<*, *> =
                                ConfigsSyncHelper.mRolesMap[userLinkedTreeMap["roleId"]] as HashMap<*, *>
                            rolesNames.add(role["name"])
                        } else {
                            rolesNames.add(userLinkedTreeMap["roleName"])
                        }
                    }
                    //Sort
                    try {
                        // Sorts ascending while ignoring case: ["beta", "Alpha"] becomes ["Alpha",
                        // "beta"]. A failure here is caught, and the names are still returned.
                        rolesNames.sortWith() { data1: Any?, data2: Any? ->
                            (data2 as? String)?.let { (data1 as? String)?.compareTo(it, true) }!!
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Log.d("rolesName", rolesNames.toString())
        return rolesNames
    }

    companion object {
        const val pageSize = 8
        private val diffCallback =
            object : DiffUtil.ItemCallback<ResponsesForm>() {
                override fun areContentsTheSame(oldItem: ResponsesForm, newItem: ResponsesForm): Boolean {
                    // Relies on ResponsesForm's own equals to detect changed content.
                    return oldItem == newItem
                }

                override fun areItemsTheSame(oldItem: ResponsesForm, newItem: ResponsesForm): Boolean {
                    // Two entries with the same responseId are treated as the same row, so it is
                    // updated in place rather than replaced.
                    return oldItem.responseId == newItem.responseId
                }
            }
    }
}
