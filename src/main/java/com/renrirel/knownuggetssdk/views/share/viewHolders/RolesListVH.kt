/*
 * Shows one role as a row with a title and a checkbox. A tap on either the row or the checkbox
 * flips the role's selected flag and then passes that role to the listener. A null binding or a
 * null listener turns the matching steps into no-ops.
 */
package com.renrirel.knownuggetssdk.views.share.viewHolders

import android.view.View
import app.databinding.RolesListItemBinding
import com.renrirel.knownuggetssdk.views.share.adpaters.RolesListAdapter
import com.renrirel.knownuggetssdk.views.share.model.Roles
import recycler.ContextViewHolder

class RolesListVH(itemViewBinding: RolesListItemBinding?, private val clickListener: RolesListAdapter.OnItemClickListener?) :
    ContextViewHolder(itemViewBinding?.root) {
    private val binding: RolesListItemBinding?

    fun bind(roles: Roles) {
        binding?.titleText?.text = roles.name
        binding?.checkBox?.isChecked = roles.isSelected

        // A row tap changes only the model, not the checkbox. The checkbox shows the new state
        // only when bind runs again for this role.
        binding?.rootLayout?.setOnClickListener { view: View ->
            toggleRowSelection(roles, this@RolesListVH, view)
        }
        binding?.checkBox?.setOnClickListener { view: View ->
            toggleCheckSelection(roles, this@RolesListVH, view)
        }
    }

    companion object {
        private fun toggleRowSelection(roles: Roles, vh: RolesListVH, view: View) {
            roles.isSelected = !roles.isSelected
            vh.clickListener?.onItemClick(roles)
        }

        private fun toggleCheckSelection(roles: Roles, vh: RolesListVH, view: View) {
            roles.isSelected = !roles.isSelected
            vh.clickListener?.onItemClick(roles)
        }
    }

    init {
        binding = itemViewBinding
    }
}
