/*
 * Shows a list of language options in a RecyclerView, inflating one language_selection_item row
 * per entry. Each LanguageViewHolder receives the whole list, its position and the listener, and
 * handles the row's content and selection itself.
 */
package com.renrirel.knownuggetssdk.lms.views.CourseLanguageSelection

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.modelClasses.languageSelection.LanguageSelection
import com.renrirel.knownuggetssdk.views.course.coursedetail.view.CourseDetailView

import app.language.LanguageViewHolder

class LanguageSelectionAdapter:RecyclerView.Adapter<LanguageViewHolder>(){

    var mLanguageList = ArrayList<LanguageSelection>()
    var mListener: CourseDetailView.OnLanguageSelectedListener? = null

    override fun getItemCount(): Int {
        return mLanguageList.size
    }


    /**
     * Keeps the given list reference and the listener. Rows already on screen change only after
     * the caller invokes one of the adapter's notify methods.
     */
    fun setLanguageList(languageList:ArrayList<LanguageSelection>, listener: CourseDetailView.OnLanguageSelectedListener){
        mLanguageList = languageList
        mListener = listener
    }


    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        holder.bind(mLanguageList,position,mListener)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        return LanguageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.language_selection_item, parent, false))
    }
}
