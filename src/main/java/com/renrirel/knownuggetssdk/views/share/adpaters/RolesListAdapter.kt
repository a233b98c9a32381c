/*
 * Shows a list of roles in a RecyclerView and narrows it with a case-insensitive name search.
 * setRolesList sets both the full list and the displayed list, and each filter pass searches the
 * full list and replaces only the displayed one. Binding, counting and the selection methods all
 * read the displayed list, so they see only the roles that are visible. Holders created before
 * setRolesList runs get a null listener.
 */
package com.renrirel.knownuggetssdk.views.share.adpaters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import app.databinding.RolesListItemBinding
import com.renrirel.knownuggetssdk.views.share.model.Roles
import com.renrirel.knownuggetssdk.views.share.viewHolders.RolesListVH

class RolesListAdapter : RecyclerView.Adapter<RolesListVH>(), Filterable {

    interface OnItemClickListener {
        fun onItemClick(roles: Roles)
    }

    /**
     * Visible subset that binding, item count and the selection queries read.
     */
    private var displayedRoles: List<Roles> = emptyList()
    /**
     * Unfiltered source that every filter pass searches.
     */
    private var allRoles: List<Roles> = emptyList()
    private var listener: OnItemClickListener? = null
    /**
     * Holds only the binding inflated most recently, because each new holder overwrites it.
     */
    var binding: RolesListItemBinding? = null

    /**
     * Both fields get the same list, so any active filter is dropped and each role object is
     * shared by both lists.
     */
    fun setRolesList(rolesList: List<Roles>, listener: OnItemClickListener) {
        this.displayedRoles = rolesList
        this.allRoles = rolesList
        this.listener = listener
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RolesListVH {
        binding = RolesListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return RolesListVH(binding, listener)
    }

    override fun onBindViewHolder(holder: RolesListVH, position: Int) {
        holder.bind(displayedRoles[position])
    }

    override fun getItemCount(): Int = displayedRoles.size

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val filteredList = mutableListOf<Roles>()

                // A null or empty query restores every role.
                if (constraint == null || constraint.isEmpty()) {
                    filteredList.addAll(allRoles)
                } else {
                    // Trimming happens after the emptiness check, so a query of only spaces
                    // becomes "" and matches every name. For example, " Dev " becomes "dev" and
                    // matches "DevOps" and "Senior Developer".
                    val filterPattern = constraint.toString().lowercase().trim()
                    for (role in allRoles) {
                        if (role.name.lowercase().contains(filterPattern)) {
                            filteredList.add(role)
                        }
                    }
                }

                return FilterResults().apply {
                    values = filteredList
                }
            }

            @Suppress("UNCHECKED_CAST")
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Only the displayed list changes, so allRoles stays intact for the next search.
                displayedRoles = results?.values as List<Roles>
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Clears only the visible roles; roles hidden by a filter keep their flag.
     */
    fun clearSelectedRoles() {
        for (role in displayedRoles) {
            role.isSelected = false
        }
        notifyDataSetChanged()
    }

    /**
     * Selected roles that the current filter hides are left out.
     */
    fun getSelectedRoles(): List<Roles> = displayedRoles.filter { it.isSelected }

    fun getSelectedRolesId(): List<String> = getSelectedRoles().map { it.id }
}
