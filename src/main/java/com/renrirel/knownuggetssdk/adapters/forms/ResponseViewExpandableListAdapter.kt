/*
 * Backs an ExpandableListView of form responses: each group is a FormResponseData shown as a title
 * row with a pending-count badge and an arrow, and its children are the entries of its
 * userFormList, bound through EditFormVH. setResponseDataList must be called before any view is
 * requested, because it sets the lateinit context used for every inflation. setListener must also
 * run before a child row is bound, since the listener is handed to each holder. Every
 * position-based callback reads the filtered list. The Filter rebuilds that list from the full
 * list, and two helpers map group positions between the lists by formId.
 */
package com.renrirel.knownuggetssdk.adapters.forms

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.Filter
import android.widget.ImageView
import android.widget.TextView
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.adapters.forms.viewHolders.EditFormVH
import com.renrirel.knownuggetssdk.modelClasses.DraftForm
import com.renrirel.knownuggetssdk.modelClasses.forms.FormResponseData
import java.util.Locale

class ResponseViewExpandableListAdapter : BaseExpandableListAdapter() {

    private lateinit var mContext: Context
    private var mFormResponseList = ArrayList<FormResponseData>()
    /**
     * After setResponseDataList this is the same list object as mFormResponseList. Only a
     * published filter result replaces it with a separate list.
     */
    private var mFilteredResponseList = ArrayList<FormResponseData>()
    /**
     * Controls the holder flags in getChildView: it is passed as EditFormVH's last argument, and
     * its negation as the one before.
     */
    private var isReceived = false
    private lateinit var mListener: EditFormsListAdapter.EditFormListItemClickListener

    fun setResponseDataList(
        context: Context, formResponseList: ArrayList<FormResponseData>, isReceived: Boolean
    ) {
        this.mContext = context
        this.mFormResponseList = formResponseList
        this.mFilteredResponseList = formResponseList
        this.isReceived = isReceived
        notifyDataSetChanged()
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return this.mFilteredResponseList[groupPosition].userFormList[childPosition]
    }

    /**
     * Ids are just positions; hasStableIds returns false, so the list does not rely on them to
     * identify items across data changes.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        // A new view is inflated on every call and convertView is ignored, so child rows are never
        // reused.
        val inflater: LayoutInflater =
            mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = inflater.inflate(R.layout.response_sublist_new_item, parent, false)
        val holder = EditFormVH(view, false, !isReceived, isReceived)

        // If the filtered list has shrunk below these positions, or userFormList is null, the row
        // is returned unbound.
        if (mFilteredResponseList.size > groupPosition && mFilteredResponseList[groupPosition].userFormList != null &&
            mFilteredResponseList[groupPosition].userFormList.size > childPosition
        ) {
            // Entries in userFormList must be DraftForm; any other type fails this cast.
            val draftForm: DraftForm =
                mFilteredResponseList[groupPosition].userFormList[childPosition] as DraftForm
            holder.setUserForm(mFilteredResponseList[groupPosition].userForm)
            holder.setForm(draftForm, mListener)
        }
        view.tag = holder
        return view
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return mFilteredResponseList[groupPosition].userFormList.size
    }

    fun getFilter(): Filter? {
        return object : Filter() {
            /**
             * Android runs this off the UI thread. An empty constraint restores the full list.
             * Otherwise formName is matched case-insensitively as a substring, so "lab" keeps "Lab
             * Report".
             */
            override fun performFiltering(constraint: CharSequence): FilterResults {
                return if (constraint.isEmpty()) {
                    FilterResults().apply {
                        values = mFormResponseList
                        count = mFormResponseList.size
                    }

                } else {
                    val resultList = ArrayList<FormResponseData>()
                    for (formData in mFormResponseList) {
                        if (formData.formName.lowercase(Locale.getDefault())
                                .contains(constraint.toString().lowercase())
                        ) resultList.add(formData)
                    }
                    FilterResults().apply {
                        values = resultList
                        count = resultList.size
                    }
                }
            }

            /**
             * Runs on the UI thread. Both branches replace the filtered list, so zero matches
             * shows an empty list.
             */
            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                if (results.count == 0) {
                    mFilteredResponseList = results.values as ArrayList<FormResponseData>
                    notifyDataSetChanged()
                } else {
                    mFilteredResponseList = results.values as ArrayList<FormResponseData>
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun getGroup(groupPosition: Int): Any {
        return mFilteredResponseList[groupPosition]
    }

    override fun getGroupCount(): Int {
        return mFilteredResponseList.size
    }

    /**
     * Maps a full-list index to the filtered-list index with the same formId. For example, with
     * full [A,B,C] and filtered [C], 2 gives 0 and 0 gives -1.
     */
    fun getGroupFilteredPosition(filteredGroupPosition: Int): Int {
        val formResponseData = mFormResponseList[filteredGroupPosition]
        var i = 0
        for (item in mFilteredResponseList) {
            if (item.formId == formResponseData.formId) return i
            i++
        }

        return -1
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    /**
     * Maps the reverse way: with filtered [C] and full [A,B,C], 0 gives 2; -1 means the formId is
     * not in the full list.
     */
    fun getGroupPosition(filteredGroupPosition: Int): Int {
        val formResponseData = mFilteredResponseList[filteredGroupPosition]
        var i = 0
        for (item in mFormResponseList) {
            if (item.formId == formResponseData.formId) return i
            i++
        }

        return -1
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val formResponseData = getGroup(groupPosition) as FormResponseData
        val inflater: LayoutInflater =
            mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Like the child rows, the title row is inflated fresh on every call, here with no parent.
        val view: View = inflater.inflate(R.layout.view_form_response_title_item, null)
        var tvFormTitle: TextView = view.findViewById(R.id.tvResponseFormTitle)
        var ivAccordian: ImageView = view.findViewById(R.id.ivAccordian)
        var pendingCount: TextView = view.findViewById(R.id.pendingCount)
        tvFormTitle.text = formResponseData.formName

        // The badge shows only for a positive count; zero or below hides it and frees its space.
        if (formResponseData.userForm.pendingFormCount > 0) {
            pendingCount.visibility = View.VISIBLE
            pendingCount.text = formResponseData.userForm.pendingFormCount.toString()
        } else {
            pendingCount.visibility = View.GONE
        }
        if (isExpanded) {
            ivAccordian.setImageResource(R.drawable.ic_accordion_arrow_up)
        } else ivAccordian.setImageResource(R.drawable.ic_accordion_arrow_down)
        return view
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Every child is selectable, so taps on any child reach the list's child-click handling.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    fun setListener(listener: EditFormsListAdapter.EditFormListItemClickListener) {
        mListener = listener
    }
}
