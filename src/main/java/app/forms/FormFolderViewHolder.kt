/*
 * Binds one folder row in a RecyclerView: it shows the category name and how many user forms it
 * holds, and passes taps on the folder layout to an optional listener along with the holder's
 * current adapter position.
 */
package app.forms

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.modelClasses.forms.FormCategoryFolder
import com.renrirel.knownuggetssdk.views.forms.formToFill.ExpandableNewFormAdapter

class FormFolderViewHolder  constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val folderName = itemView.findViewById<TextView>(AppResources.id.tvFormFolderName)
    private val itemCount = itemView.findViewById<TextView>(AppResources.id.tvFormItemCount)
    private val folderLayout = itemView.findViewById<ConstraintLayout>(AppResources.id.clFolder)

    fun bind(formCategoryFolder: FormCategoryFolder, listener: ExpandableNewFormAdapter.FormToFillClickListener?) {
        folderName.text = formCategoryFolder.categoryName
        // The count comes from userForms.size plus a localized suffix, so three forms give "3 "
        // followed by the items string.
        itemCount.text = (formCategoryFolder.userForms.size).toString() + " " + itemView.context.getString(AppResources.string.items)

        // Each bind replaces the click listener, so a recycled holder reports only its latest
        // folder.
        folderLayout.setOnClickListener {
            notifyFolderClicked(listener, formCategoryFolder, this@FormFolderViewHolder, it)
        }
    }

    private fun notifyFolderClicked(listener: ExpandableNewFormAdapter.FormToFillClickListener?, data: FormCategoryFolder, holder: FormFolderViewHolder, v: View) {
        // The position is read at click time, so it reflects moves since binding, and it may be
        // NO_POSITION after removal. A null listener makes the click do nothing.
        listener?.onFormFolderClicked(data, holder.bindingAdapterPosition)
    }

}
