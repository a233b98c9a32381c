/*
 * Shows one row of a language picker and handles taps on it. bind fills the locale and name of the
 * entry at the given position and styles the row from that entry's selected flag. A tap clears the
 * flag on every entry in the list, sets it on the tapped entry and passes that entry to the
 * listener. The list is changed in place, so every holder that shares it reads the new selection.
 */
package app.language

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.modelClasses.languageSelection.LanguageSelection
import com.renrirel.knownuggetssdk.views.course.coursedetail.view.CourseDetailView

class LanguageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val localeText: TextView =
        itemView.findViewById(AppResources.id.languageLocTv)
    private val nameText: TextView =
        itemView.findViewById(AppResources.id.languageTv)
    private val container: ConstraintLayout =
        itemView.findViewById(AppResources.id.languageSelectionContainer)

    fun bind(
        languageList: java.util.ArrayList<LanguageSelection>,
        position: Int,
        listener: CourseDetailView.OnLanguageSelectedListener?
    ) {
        val language = languageList[position]

        localeText.text = language?.locale
        nameText.text = language?.name

        // Only this row is restyled here, so other rows show a changed selection only when they
        // are bound again.
        if (language != null && language.selected) {
            container.setBackgroundResource(AppResources.drawable.lang_border_selected)
            localeText.setTextColor(itemView.resources.getColor(AppResources.color.knowColorPrimary))
        } else {
            container.setBackgroundResource(AppResources.drawable.lang_border)
            localeText.setTextColor(itemView.resources.getColor(AppResources.color.primaryTextColor))
        }

        container.setOnClickListener {
            // Deselect all languages
            languageList.forEach { lang -> lang?.selected = false }

            // Select clicked language
            if (adapterPosition != RecyclerView.NO_POSITION) {
                val clickedLang = languageList[adapterPosition]
                clickedLang?.selected = true

                container.setBackgroundResource(AppResources.drawable.lang_border_selected)
                listener?.onLanguageSelected(clickedLang)
            }
        }
    }
}
