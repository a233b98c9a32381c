/*
 * Feeds an ExpandableListView with form groups, where each NewFormExpandableData group shows one
 * kind of child: user forms, form actions, or form category folders. getChild, getChildrenCount
 * and getGroupView pick the kind by the first non-empty list, checked in that order.
 * setFormToFillList points both displayedGroups and allGroups at one list, and the list view then
 * reads counts, headers and rows from displayedGroups. The filter searches allGroups by name and
 * publishes a rebuilt list into displayedGroups, so an empty query brings the full set back. The
 * FormToFillClickListener given to setOnFormToFillFormClicked is handed to each view holder this
 * adapter binds.
 */
package com.renrirel.knownuggetssdk.views.forms.formToFill

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.Filter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renrirel.knownuggetssdk.AppResources
import app.forms.DraftFormAdapter
import app.forms.UserFormAdapter
import app.forms.FormFolderViewHolder
import app.forms.FormViewHolder
import app.forms.UserFormViewHolder
import com.renrirel.knownuggetssdk.modelClasses.forms.FormActionOn
import com.renrirel.knownuggetssdk.modelClasses.forms.FormCategoryFolder
import com.renrirel.knownuggetssdk.modelClasses.forms.NewFormExpandableData
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm
import java.util.Locale

class ExpandableNewFormAdapter(private val context: Context) : BaseExpandableListAdapter() {

    private var groupList: ArrayList<NewFormExpandableData> = ArrayList()
    private var formClickListener: FormToFillClickListener? = null
    /**
     * Groups the list view currently shows. It is replaced as a whole by setFormToFillList or by a
     * published filter result, and every count, header and row lookup reads from it.
     */
    private var displayedGroups: ArrayList<NewFormExpandableData> = ArrayList()
    /**
     * Unfiltered source that the filter searches, and returns as is for an empty query.
     * setFormToFillList makes it the same ArrayList instance as displayedGroups until a non-empty
     * filter result is published.
     */
    private var allGroups: ArrayList<NewFormExpandableData> = ArrayList()


    /**
     * Returns the child from the group's first non-empty list, checked as user forms, then
     * actions, then folders, which matches getChildrenCount. A group with all three lists empty
     * reports zero children, so it is never asked for one.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        val group = displayedGroups[groupPosition]
        return when {
            group.userForm.size > 0 -> group.userForm[childPosition] as Any
            group.formActionOn.size > 0 -> group.formActionOn[childPosition] as Any
            else -> group.formCategoryFolders[childPosition] as Any
        }
    }

    /**
     * Child ids are plain positions, and they shift when filtering rebuilds the groups, which fits
     * hasStableIds returning false.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    /**
     * Inflates a new row on every call rather than reusing the recycled view, and picks the layout
     * by which of the group's lists covers childPosition. Only group 0 checks form actions first,
     * and shows them as workflow rows or reminder rows. Later groups, and a group 0 without
     * actions, use user forms, then folders. A position that no list covers gets a hidden blank
     * row, so the list still receives a view.
     */
    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        view: View?,
        parent: ViewGroup?
    ): View {
        var convertView = view
        Log.d("childPosition", "" + childPosition)
        if (groupPosition == 0) {
            if(displayedGroups != null && displayedGroups.size > 0){
            if(displayedGroups[groupPosition].formActionOn.size > 0 ) {
                // Actions with a non-empty responseId get the workflow layout and a
                // FormViewHolder. Other actions in range fall through to the reminder row below.
                if (displayedGroups[groupPosition].formActionOn.size > childPosition && displayedGroups[groupPosition].formActionOn[childPosition].responseId.length > 0
                ) {
                    val inflater = context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE
                    ) as LayoutInflater
                    convertView = inflater.inflate(
                        AppResources.layout.form_to_fill_workflow_item,
                        parent,
                        false
                    )
                    val holder = FormViewHolder(convertView, false, false, true)
                    val form = displayedGroups[groupPosition].formActionOn[childPosition]
                    // This writes createdAt's string form into timeStamp on the FormActionOn
                    // object held in the group's list, so the change stays on that object after
                    // the row is drawn.
                    form?.let {
                        it.timeStamp = it.createdAt.toString()
                    }
                    holder.bind(form, formClickListener)
                    holder.setFormName(form?.name)
                    convertView.tag = holder
                } else if (displayedGroups[groupPosition].formActionOn.size > childPosition) {

                    val inflater = context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE
                    ) as LayoutInflater

                    convertView = inflater.inflate(
                        AppResources.layout.form_new_list_item,
                        parent,
                        false
                    )

                    // Actions without a responseId are copied into a fresh UserForm so the
                    // user-form layout and holder can show them. The copy carries the name,
                    // location flag and reminder times, and the row is marked as reminded before
                    // binding.
                    val holder = UserFormViewHolder(convertView)
                    val userForm = UserForm()
                    val formActionOn = displayedGroups[groupPosition].formActionOn[childPosition]
                    userForm.key = formActionOn.key
                    userForm.name = formActionOn.name
                    userForm.key = formActionOn.formId
                    userForm.isFromLocation = formActionOn.isFromLocation
                    userForm.remindedAt = formActionOn.remindedAt as Long
                    userForm.remindCompleteBy = formActionOn.completeBy as Long
                    holder.markAsReminded()
                    holder.bindForm(userForm, formClickListener, false)
                    convertView.tag = holder
                }
            } else if (displayedGroups[groupPosition].userForm.size > childPosition) {

                val inflater = context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE
                ) as LayoutInflater

                convertView = inflater.inflate(
                    AppResources.layout.form_new_list_item,
                    parent,
                    false
                )

                val holder = UserFormViewHolder(convertView)
                val userForm =
                    displayedGroups[groupPosition].userForm[childPosition]
                holder.bindForm(userForm, formClickListener, false)
                convertView.tag = holder

            }
            else if (displayedGroups[groupPosition].formCategoryFolders.size > childPosition) {

                val inflater = context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE
                ) as LayoutInflater

                convertView = inflater.inflate(
                    AppResources.layout.item_form_folder,
                    parent,
                    false
                )

                val holder = FormFolderViewHolder(convertView)
                val formCategoryFolder =
                    displayedGroups[groupPosition].formCategoryFolders[childPosition]
                holder.bind(formCategoryFolder, formClickListener)

                convertView.tag = holder

            }
            else{
                // Inflated without a parent and set to GONE, so a position no list covers produces
                // an invisible row instead of a missing one.
                val inflater = context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE
                ) as LayoutInflater
                convertView = inflater.inflate(AppResources.layout.view_blank_layout, null)
                convertView.visibility = View.GONE
            }
            } else if (displayedGroups[groupPosition].userForm.size > childPosition) {

                val inflater = context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE
                ) as LayoutInflater

                convertView = inflater.inflate(
                    AppResources.layout.form_new_list_item,
                    parent,
                    false
                )

                val holder = UserFormViewHolder(convertView)
                val userForm =
                    displayedGroups[groupPosition].userForm[childPosition]
                holder.bindForm(userForm, formClickListener, false)
                convertView.tag = holder

            }
            else if (displayedGroups[groupPosition].formCategoryFolders.size > childPosition) {

            val inflater = context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
            ) as LayoutInflater

            convertView = inflater.inflate(
                AppResources.layout.item_form_folder,
                parent,
                false
            )

            val holder = FormFolderViewHolder(convertView)
            val formCategoryFolder =
                displayedGroups[groupPosition].formCategoryFolders[childPosition]
            holder.bind(formCategoryFolder, formClickListener)

            convertView.tag = holder

        }
            else{
                val inflater = context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE
                ) as LayoutInflater
                convertView = inflater.inflate(AppResources.layout.view_blank_layout, null)
                convertView.visibility = View.GONE
            }
        }else if(displayedGroups[groupPosition].userForm.size > childPosition) {
            val inflater = context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
            ) as LayoutInflater

            convertView = inflater.inflate(
                AppResources.layout.form_new_list_item,
                parent,
                false
            )

            val holder = UserFormViewHolder(convertView)
            val userForm =
                displayedGroups[groupPosition].userForm[childPosition]
            holder.bindForm(userForm, formClickListener, false)
            convertView.tag = holder

        }
        else if (displayedGroups[groupPosition].formCategoryFolders.size > childPosition) {

            val inflater = context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
            ) as LayoutInflater

            convertView = inflater.inflate(
                AppResources.layout.item_form_folder,
                parent,
                false
            )

            val holder = FormFolderViewHolder(convertView)
            val formCategoryFolder =
                displayedGroups[groupPosition].formCategoryFolders[childPosition]
            holder.bind(formCategoryFolder, formClickListener)

            convertView.tag = holder

        }
        else{
            val inflater = context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
            ) as LayoutInflater
            convertView = inflater.inflate(AppResources.layout.view_blank_layout, null)
            convertView.visibility = View.GONE
        }
        // Every inflating branch assigns convertView. The !! makes a path that assigned nothing,
        // with no recycled view passed in, throw instead of returning null.
        return convertView!!
    }

    /**
     * Counts the same list that getChild reads: the first non-empty one among user forms, actions
     * and folders. A group with all three empty counts 0.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        if (displayedGroups != null && displayedGroups[groupPosition].userForm.size > 0)
           return displayedGroups[groupPosition].userForm.size
        if (displayedGroups != null && displayedGroups[groupPosition].formActionOn.size > 0)
            return displayedGroups[groupPosition].formActionOn.size
        if (displayedGroups != null && displayedGroups[groupPosition].formCategoryFolders.size > 0)
            return displayedGroups[groupPosition].formCategoryFolders.size
        return 0

    }

    /**
     * Each read builds a new Filter. Its results are still written into this adapter's
     * displayedGroups.
     */
    val filter: Filter?
        get() = object : Filter() {

            // Runs on the Filter's worker thread. An empty query returns allGroups itself.
            // Otherwise names are matched as case-insensitive substrings and at most two new
            // groups are built: matching actions, then matching user forms. Folder entries never
            // form a result group, though user forms inside folders are searched. For example, the
            // query "inv" over an action "Invoice check" and a user form "Invoices" yields
            // [actions group with 1 item, user forms group with 1 item].
            override fun performFiltering(constraint: CharSequence): FilterResults {
                var filteredList : ArrayList<NewFormExpandableData>
                val filterResults = FilterResults()

                if (constraint.isEmpty()) {
                    filterResults.values = allGroups
                    filterResults.count = allGroups.size
                    return filterResults
                } else {
                    // Filter the list here
                    filteredList = ArrayList()
                    // These two lists and two group objects are shared by the whole loop. Each
                    // match appends to the same group, and the placement code below may re-set an
                    // object that is already in place.
                    val formActions = ArrayList<FormActionOn>()
                    val userForms = ArrayList<UserForm>()
                    val newFormExpandableData = NewFormExpandableData()
                    val newFormExpandableData2 = NewFormExpandableData()
                    for (expandableData in allGroups){
                    if(expandableData.formActionOn.size > 0)
                        for( formActionOn in expandableData.formActionOn){
                            val draftForm = formActionOn
                            val formName = draftForm.name
                            Log.d("formName", "" + formName)
                            // Lowercasing both sides with Locale.ROOT keeps the match independent
                            // of the device language. The !! makes an action with a null name
                            // throw.
                            if (formName!!.lowercase(Locale.ROOT).contains(constraint.toString().lowercase(
                                    Locale.ROOT
                                ))) {
                                formActions.add(formActionOn)
                                newFormExpandableData.formActionOn = formActions
                                // the forms-to-fill group always sits at the top
                                if(filteredList.size > 0 && filteredList[0] != null  && filteredList[0].formActionOn.size > 0){
                                    Log.d("formName", "182" + formName)

                                    // Re-setting index 0 keeps a single actions group however many
                                    // actions match.
                                    filteredList[0] = newFormExpandableData
                                }
                                else{
                                    Log.d("formName", "185" + formName)
                                    // The first action match is inserted at 0, which pushes a user
                                    // forms group added earlier down to index 1.
                                    filteredList.add(0 ,newFormExpandableData)
                                }

                            }
                        }
                        if(expandableData.userForm.size > 0 || expandableData.formCategoryFolderUserForms.size > 0){
                            val filteredUserForms = ArrayList<UserForm>()
                            // A user-forms group is searched through allUserForms, not through the
                            // userForm list it displays. A group without user forms is searched
                            // through formCategoryFolderUserForms. Matches from every group pool
                            // into one result group.
                            val userForms1 : ArrayList<UserForm> = if(expandableData.userForm.size > 0 ) expandableData.allUserForms else expandableData.formCategoryFolderUserForms

                        for( userForm in userForms1){
                            val userFormName = userForm.name
                            Log.d("formName", "" + userFormName)
                            if (userFormName!!.lowercase(Locale.ROOT).contains(constraint.toString().lowercase(
                                    Locale.ROOT
                                ))) {
                                Log.d("formName", "195" + userFormName)
                                userForms.add(userForm)
                                newFormExpandableData2.userForm = userForms
                                // place the user forms group after the forms-to-fill group when there is one
                                if(filteredList.size == 1){
                                    // With one group present, it is either this user forms group,
                                    // which is re-set in place, or the actions group, in which
                                    // case the user forms group is appended after it.
                                    if(filteredList[0].userForm.size > 0){
                                        filteredList[0] = newFormExpandableData2
                                    }else
                                        filteredList.add(1 , newFormExpandableData2)
                                }
                                else if(filteredList.size == 2)
                                     // With two groups present, index 0 holds actions, so the user
                                     // forms group is at index 1.
                                     filteredList[1] = newFormExpandableData2
                                else
                                filteredList.add(0 ,newFormExpandableData2)

                            }
                        }
                    }
                }
                    // The result is a fresh ArrayList. Publishing it separates displayedGroups
                    // from allGroups until an empty query restores the shared list.
                    filterResults.values = filteredList
                    filterResults.count = filteredList.size
                    Log.d("formName", "" + filterResults.count)

                    return filterResults
                }
            }

            // Runs on the main thread. It swaps in the result list, including an empty one when
            // nothing matched, and redraws the list view.
            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                if (results.values != null) {
                    if (results.count == 0){
                        displayedGroups = results.values as ArrayList<NewFormExpandableData>
                        notifyDataSetChanged()
                    }
                    else {
                        displayedGroups = results.values as ArrayList<NewFormExpandableData>
                        notifyDataSetChanged()
                    }
                }
            }
        }

    override fun getGroup(groupPosition: Int): Any {
        return displayedGroups?.get(groupPosition) as Any
    }

    override fun getGroupCount(): Int {
        return displayedGroups?.size?:0
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    /**
     * Inflates a fresh header on every call and ignores the recycled view. The all-forms group is
     * expanded each time it is drawn, so it stays open. Action and folder headers show an up or
     * down arrow according to isExpanded. The action header appends its count, so three actions
     * give the form_to_fill text followed by "(3)". A group with no children returns a hidden
     * blank view, and pendingCount is hidden on every header.
     */
    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        var convertView = convertView
        var folderName = ""
        val inf = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater

        // Inflated with a null root, so the layout's root layout params from XML are not applied.
        convertView = inf.inflate(AppResources.layout.view_form_response_title_item, null)

        val tvResponseFormTitle = convertView.findViewById<View>(AppResources.id.tvResponseFormTitle) as TextView
        val ivAccordian = convertView.findViewById<View>(AppResources.id.ivAccordian) as ImageView
        val pendingCount = convertView.findViewById<View>(AppResources.id.pendingCount) as TextView
        val titleLL = convertView.findViewById<View>(AppResources.id.titleLL) as LinearLayout

        if(displayedGroups != null){
        if (displayedGroups[groupPosition].userForm.size > 0) {
           folderName = context.getString(AppResources.string.all_forms)
            if (parent is ExpandableListView) {
                parent.expandGroup(groupPosition)
            }
        }
        else if (displayedGroups[groupPosition].formActionOn.size > 0) {
            folderName = context.getString(AppResources.string.form_to_fill)
            folderName += "(" + displayedGroups[groupPosition].formActionOn.size + ")"
            if(isExpanded)
                ivAccordian.setImageResource(AppResources.drawable.ic_accordion_arrow_up)
            else
            ivAccordian.setImageResource(AppResources.drawable.ic_accordion_arrow_down)
        }
        else if (displayedGroups[groupPosition].formCategoryFolders.size > 0) {
            folderName = context.getString(AppResources.string.folders)
            if(isExpanded)
                ivAccordian.setImageResource(AppResources.drawable.ic_accordion_arrow_up)
            else
                ivAccordian.setImageResource(AppResources.drawable.ic_accordion_arrow_down)
        }
        else{
            convertView = inf.inflate(AppResources.layout.view_blank_layout, null)
            convertView.visibility = View.GONE
        }
        }

        // This is set on the TextView of the first inflated header. When that header was swapped
        // for the blank view, the returned view does not contain this text.
        tvResponseFormTitle.text = folderName
        pendingCount.visibility = View.GONE

        return convertView
    }

    /**
     * Ids are positions that move when the filter reorders or drops groups, so they are reported
     * as unstable.
     */
    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * Both fields take the same list instance, so later changes the caller makes to it show in
     * both. No notifyDataSetChanged is sent here, so the list view only refreshes on a later
     * notification or filter publish.
     */
    fun setFormToFillList(newFormExpandableDataList: ArrayList<NewFormExpandableData>){
        displayedGroups = newFormExpandableDataList
        allGroups = newFormExpandableDataList
    }

    /**
     * Rows drawn before this call were bound with a null listener. Because rows are re-inflated on
     * each draw, the next redraw binds this one.
     */
    fun setOnFormToFillFormClicked(formToFillClickListener: FormToFillClickListener) {
        formClickListener = formToFillClickListener
    }

    /**
     * A single listener covers every row type. User form and draft callbacks come from the two
     * inherited interfaces, and actions and folders get their own methods that include the clicked
     * position.
     */
    interface FormToFillClickListener : UserFormAdapter.UserFormListener, DraftFormAdapter.DraftFormListener {
        fun onFormClicked(formActionOn: FormActionOn, position: Int)
        fun onFormFolderClicked(formCategoryFolder: FormCategoryFolder, position: Int)
    }

}
