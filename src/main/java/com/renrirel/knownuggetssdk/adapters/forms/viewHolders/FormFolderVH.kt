/*
 * Shows one form category folder as a row, with the category name and the number of user forms it
 * holds. Taps on the folder container go to the optional click listener along with this holder's
 * position.
 */
package com.renrirel.knownuggetssdk.adapters.forms.viewHolders

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.modelClasses.forms.FormCategoryFolder
import com.renrirel.knownuggetssdk.views.forms.formToFill.ExpandableNewFormAdapter

class FormFolderVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val tvFormFolderName: TextView = itemView.findViewById(R.id.tvFormFolderName)
    private val tvFormItemCount: TextView = itemView.findViewById(R.id.tvFormItemCount)
    private val clFolder: ConstraintLayout = itemView.findViewById(R.id.clFolder)
    fun setFormFolder(
        formCategoryFolder: FormCategoryFolder,
        clickListener: ExpandableNewFormAdapter.FormToFillClickListener?
    ) {
        tvFormFolderName.text = formCategoryFolder.categoryName
        // The count comes first and the localized word follows, so three forms show as "3 " plus
        // the items string.
        tvFormItemCount.text = formCategoryFolder.userForms.size.toString() + " " + itemView.context.getString(R.string.items)
        // bindingAdapterPosition is read when the tap happens, not at bind time; if the listener
        // is null the tap does nothing.
        clFolder.setOnClickListener { v: View? ->
            clickListener?.onFormFolderClicked(
                formCategoryFolder,
                bindingAdapterPosition
            )
        }

    }

}
