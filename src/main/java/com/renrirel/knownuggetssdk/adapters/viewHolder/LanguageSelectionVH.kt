/*
 * Draws one language option and handles choosing it. Binding reads the item at the given position,
 * shows its locale and name, and styles the row as selected or unselected from its flag. A tap
 * clears the flag on every item in the shared list, then marks the tapped item, highlights this
 * row and reports the choice to the listener.
 */
package com.renrirel.knownuggetssdk.adapters.viewHolder

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.modelClasses.languageSelection.LanguageSelection
import com.renrirel.knownuggetssdk.views.course.coursedetail.view.CourseDetailView
import java.util.ArrayList

class LanguageSelectionVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var languageNameLocTv: TextView = itemView.findViewById(R.id.languageLocTv)
    var languageTv: TextView = itemView.findViewById(R.id.languageTv)
    var languageSelectionContainer: ConstraintLayout =
        itemView.findViewById(R.id.languageSelectionContainer)

    fun setItem(languageList: ArrayList<LanguageSelection>, position: Int, listener: CourseDetailView.OnLanguageSelectedListener?) {
        // Indexing throws if position is outside the list.
        val languageSelection: LanguageSelection? = languageList[position]
        languageNameLocTv.text = languageSelection?.locale
        languageTv.text = languageSelection?.name
        if (languageSelection?.selected == true) {
            languageSelectionContainer.setBackgroundResource(R.drawable.lang_border_selected)
            languageNameLocTv.setTextColor(itemView.resources.getColor(R.color.knowColorPrimary))
        } else {
            languageSelectionContainer.setBackgroundResource(R.drawable.lang_border)
            languageNameLocTv.setTextColor(itemView.resources.getColor(R.color.primaryTextColor))
        }
        languageSelectionContainer.setOnClickListener {
            // The flags are cleared before the position check. If the holder has no position,
            // every item is left unselected and the listener is not called.
            languageList.forEach { it.selected = false }
            if (adapterPosition != RecyclerView.NO_POSITION) {
                val newLanguageSelection: LanguageSelection? = languageList[adapterPosition]
                newLanguageSelection?.selected = true
                // Only this row's background changes here and its text color stays as it was.
                // Other rows are restyled only when they are bound again.
                languageSelectionContainer.setBackgroundResource(R.drawable.lang_border_selected)
                listener?.onLanguageSelected(newLanguageSelection)
            }
        }
    }
}
