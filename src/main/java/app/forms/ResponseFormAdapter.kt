package app.forms

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.Filter
import android.widget.ImageView
import android.widget.TextView
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.modelClasses.forms.FormResponseData
import java.util.Locale

/**
 * Expandable list of form responses: each group is a FormResponseData that matches the name
 * filter, and each child is one entry of that group's userFormList, with at most 4 children shown
 * per group.
 */
class ResponseFormAdapter : BaseExpandableListAdapter() {

    private lateinit var mContext : Context
    private lateinit var mListener : DraftFormAdapter.DraftFormListener
    private var formResponses : ArrayList<FormResponseData> = arrayListOf()
    /**
     * This is the list the widget reads. setData points it at the same list instance as
     * formResponses, and it stays that way until a filter publishes a different list.
     */
    private var filteredResponses : ArrayList<FormResponseData> = arrayListOf()
    private var compact = false

    /**
     * Gets the data associated with the given child within the given group.
     *
     * @param groupPosition the position of the group that contains the child
     * @param childPosition the position of the child (for which the data is
     * wanted) within the group
     *
     * @return the data of the child
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        // Indexes the full userFormList. getChildrenCount caps the count at 4, so the widget only
        // asks for positions 0 to 3.
        return filteredResponses[groupPosition].userFormList[childPosition]
    }

    /**
     * Gets the ID for the given child within the given group. This ID must be
     * unique across all children within the group. Hence, if the derived
     * adapter maps each group to a [java.util.Collection] of children
     * and within the collection each child can be uniquely identified with an
     * integer index, the implementation could do the following:
     *
     * <pre>
     * (getGroupId(groupPosition) &lt;&lt; 32) | (childPosition & 0xFFFFFFFF)
    </pre> *
     * Note: getGroupId and getChildId are expected to return IDs that are
     * mutually exclusive. So if the number of children in every group is
     * fixed, there is no need to use the first part of the above formula.
     *
     *
     * E.g. Assume there're 3 groups - (A, B, C) and each has 4 children
     * (a1-a4, b1-b4, c1-c4)
     *
     * getGroupId: [A -&gt; 0, B -&gt; 1, C -&gt; 2]
     * getChildId for group A: [a1 -&gt; 0x00000000, a2 -&gt; 0x00000001, ...]
     * getChildId for group B: [b1 -&gt; 0x00000004, ... ]
     * getChildId for group C: [c1 -&gt; 0x00000002, ... ]
     * And so on...
     *
     *
     * @param groupPosition the position of the group that contains the child
     * @param childPosition the position of the child within the group whose ID
     * wanted
     *
     * @return the ID of the child
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // The ID is the position within the group only, so the same ID repeats across groups.
        // hasStableIds returns false to match.
        return childPosition.toLong()
    }

    /**
     * Gets a View that displays the data for the given child within the given
     * group.
     *
     * @param groupPosition the position of the group that contains the child
     * @param childPosition the position of the child (for which the View is
     * returned) within the group
     * @param isLastChild   Whether the child is the last child within the group
     * @param convertView   the old view to reuse, if possible. You should check
     * that this view is non-null and of an appropriate type before
     * using. If it is not possible to convert this view to display
     * the correct data, this method can create a new view. It is not
     * guaranteed that the convertView will have been previously
     * created by
     * [.getChildView].
     * @param parent        the parent that this view will eventually be attached to
     *
     * @return the View corresponding to the child at the specified position
     */
    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        // A new row is inflated on every call and convertView is never reused, so no state carries
        // over from a previous child.
        val infalInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val childView = infalInflater.inflate(
            AppResources.layout.response_sublist_new_item,
            parent,
            false
        )
        // The last two flags are always opposite values, both driven by the compact setting given
        // to setData.
        val viewHolder = FormViewHolder(
            childView,
            false,
            !compact,
            compact
        )

        // Positions are checked against the current filtered list because publishResults can swap
        // it at any time. If the check fails, the row is returned unbound.
        if (filteredResponses.size > groupPosition
            && filteredResponses[groupPosition].userFormList != null
            && filteredResponses[groupPosition].userFormList.size > childPosition
        ) {
            val form = filteredResponses[groupPosition].userFormList[childPosition]
            val userForm = filteredResponses[groupPosition].userForm

            viewHolder.setUserForm(userForm)

            // A non-empty group locationRoleList replaces the child's receiverRoles whether or not
            // it was null. It also sets fromLocation, and both changes stay on the shared form
            // object after binding.
            if (userForm.locationRoleList != null && userForm.locationRoleList.size > 0) {
                if (form.receiverRoles == null) {
                    form.receiverRoles = userForm.locationRoleList
                } else {
                    form.receiverRoles = userForm.locationRoleList
                }

                form.isFromLocation = true
            }

            viewHolder.bind(form, mListener)
        }
        childView.tag = viewHolder
        return childView
    }

    /**
     * Gets the number of children in a specified group.
     *
     * @param groupPosition the position of the group for which the children
     * count should be returned
     *
     * @return the children count in the specified group
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        // For example, 7 forms give 4 rows and 3 forms give 3 rows.
        return if (filteredResponses[groupPosition].userFormList.size > 4) {
            4
        } else {
            filteredResponses[groupPosition].userFormList.size
        }
    }

    /**
     * Gets the data associated with the given group.
     *
     * @param groupPosition the position of the group
     *
     * @return the data child for the specified group
     */
    override fun getGroup(groupPosition: Int): Any {
        return filteredResponses[groupPosition]
    }

    /**
     * Gets the number of groups.
     *
     * @return the number of groups
     */
    override fun getGroupCount(): Int {
        return filteredResponses.size
    }

    /**
     * Gets the ID for the group at the given position. This group ID must be
     * unique across groups. The combined ID (see
     * [.getCombinedGroupId]) must be unique across ALL items
     * (groups and all children).
     *
     * @param groupPosition the position of the group for which the ID is wanted
     *
     * @return the ID associated with the group
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    /**
     * Gets a View that displays the given group. This View is only for the
     * group--the Views for the group's children will be fetched using
     * [.getChildView].
     *
     * @param groupPosition the position of the group for which the View is
     * returned
     * @param isExpanded    Whether the group is expanded or collapsed
     * @param convertView   the old view to reuse, if possible. You should check
     * that this view is non-null and of an appropriate type before
     * using. If it is not possible to convert this view to display
     * the correct data, this method can create a new view. It is not
     * guaranteed that the convertView will have been previously
     * created by
     * [.getGroupView].
     * @param parent        the parent that this view will eventually be attached to
     *
     * @return the View corresponding to the group at the specified position
     */
    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        // The cast holds because getGroup always returns an element of filteredResponses.
        val groupItem = getGroup(groupPosition) as FormResponseData
        val infalInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // No parent is passed, so the layout params declared on the layout's root are not applied.
        val groupView = infalInflater.inflate(AppResources.layout.view_form_response_title_item, null)

        // Get references
        val tvResponseFormTitle = groupView.findViewById<TextView>(AppResources.id.tvResponseFormTitle)
        val ivAccordian = groupView.findViewById<ImageView>(AppResources.id.ivAccordian)
        val pendingCount = groupView.findViewById<TextView>(AppResources.id.pendingCount)
        val ivOfflineIndicator = groupView.findViewById<ImageView>(AppResources.id.ivOfflineIndicator)

        // Set views
        tvResponseFormTitle.text = groupItem.formName

        // Handle special offline group display
        if(groupItem.formId == "offline_submissions_group") {
            // Show offline indicator for this special group
            ivOfflineIndicator.visibility = View.VISIBLE
            pendingCount.visibility = View.GONE // Hide the regular pending count
        } else {
            // Handle regular groups
            ivOfflineIndicator.visibility = View.GONE

            // Show pending count only if it exists
            if(groupItem.userForm.pendingFormCount > 0) {
                // This branch only runs when the count is above zero, so no "0" badge is ever
                // shown.
                pendingCount.visibility = View.VISIBLE
                pendingCount.text = groupItem.userForm.pendingFormCount.toString()
            } else {
                pendingCount.visibility = View.GONE
            }
        }

        // Handle expanded state
        if (isExpanded) {
            // The view is new on every call, so the arrow must be set for both states.
            ivAccordian.setImageResource(AppResources.drawable.ic_accordion_arrow_up)
        } else {
            ivAccordian.setImageResource(AppResources.drawable.ic_accordion_arrow_down)
        }

        return groupView
    }

    /**
     * Indicates whether the child and group IDs are stable across changes to the
     * underlying data.
     *
     * @return whether or not the same ID always refers to the same object
     *
     * @see Adapter.hasStableIds
     */
    override fun hasStableIds(): Boolean {
        // IDs are positions, so the same ID points at a different item after the filter changes
        // the list.
        return false
    }

    /**
     * Whether the child at the specified position is selectable.
     *
     * @param groupPosition the position of the group that contains the child
     * @param childPosition the position of the child within the group
     *
     * @return whether the child is selectable.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * Must run before the widget asks for any view, because mContext is lateinit. It also clears
     * any active filter, since both lists end up as the same instance.
     */
    fun setData(context: Context, formResponseList: ArrayList<FormResponseData>, compact: Boolean) {
        this.mContext = context
        this.formResponses = formResponseList
        this.filteredResponses = formResponseList
        this.compact = compact
        notifyDataSetChanged()
    }

    /**
     * Must be set before any child row is shown, because getChildView reads the lateinit
     * mListener.
     */
    fun setListener(listener: DraftFormAdapter.DraftFormListener){
        this.mListener = listener
    }

    /**
     * Matches on formId. Returns -1 if the group is filtered out, and the first match if formIds
     * repeat.
     */
    fun getFilteredGroupPosition(originalGroupPosition: Int): Int {
        val targetItem = formResponses[originalGroupPosition]
        return filteredResponses.indexOfFirst { it.formId.equals(targetItem.formId) }
    }

    /**
     * Returns -1 if no group in the full list has the same formId.
     */
    fun getOriginalGroupPosition(filteredGroupPosition: Int): Int {
        val targetItem = filteredResponses[filteredGroupPosition]
        return formResponses.indexOfFirst { it.formId.equals(targetItem.formId) }
    }

    fun getFilter() : Filter{
        return object : Filter(){
            /**
             * Android's Filter runs this off the main thread. An empty constraint returns
             * formResponses itself rather than a copy.
             */
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val filterResults = FilterResults()
                if (constraint.isEmpty()) {
                    filterResults.values = formResponses
                    filterResults.count = formResponses.size
                } else {
                    val resultList = ArrayList<FormResponseData>()
                    for (data in formResponses) {
                        // This is a case-insensitive substring match, so a name of "Safety Check"
                        // matches "saf".
                        if (data.formName.lowercase(Locale.getDefault()).contains(
                                constraint.toString().lowercase(
                                    Locale.ROOT
                                )
                            )
                        ) {
                            resultList.add(data)
                        }
                    }
                    filterResults.values = resultList
                    filterResults.count = resultList.size
                }
                return filterResults
            }

            /**
             * Android's Filter calls this on the main thread. Zero results leave an empty list,
             * which gives a group count of 0.
             */
            override fun publishResults(constraint : CharSequence, results: FilterResults) {
                if (results.count == 0) {
                    filteredResponses = results.values as ArrayList<FormResponseData>
                    notifyDataSetChanged()
                } else {
                    filteredResponses = results.values as ArrayList<FormResponseData>
                    notifyDataSetChanged()
                }
            }
        }
    }

}
