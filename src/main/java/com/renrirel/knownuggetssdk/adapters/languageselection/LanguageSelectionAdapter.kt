/*
 * Gives a RecyclerView a list of language choices. Each bound row gets the whole list, its
 * position and the listener, so the row can change selection flags and report the choice itself.
 * Rows are inflated from language_selection_item without being attached to the parent.
 */
package com.renrirel.knownuggetssdk.adapters.languageselection

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.adapters.viewHolder.LanguageSelectionVH
import com.renrirel.knownuggetssdk.modelClasses.languageSelection.LanguageSelection
import com.renrirel.knownuggetssdk.views.course.coursedetail.view.CourseDetailView
import java.util.ArrayList

class LanguageSelectionAdapter : RecyclerView.Adapter<LanguageSelectionVH>() {

    var mLanguageList = arrayListOf<LanguageSelection>()
    var mListener: CourseDetailView.OnLanguageSelectedListener? = null

    /**
     * Keeps the caller's list object, so flag changes made by rows show up there too. Nothing is
     * refreshed here, so callers must notify the adapter themselves.
     */
    fun setLanguageList(languageList: ArrayList<LanguageSelection>, listener: CourseDetailView.OnLanguageSelectedListener) {
        mLanguageList = languageList
        mListener = listener
    }

    override fun getItemCount() = mLanguageList.size

    override fun onBindViewHolder(holder: LanguageSelectionVH, position: Int) = holder.setItem(mLanguageList, position, mListener)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageSelectionVH =
        LanguageSelectionVH(
            LayoutInflater.from(parent.context).inflate(R.layout.language_selection_item, parent, false)
        )
}
