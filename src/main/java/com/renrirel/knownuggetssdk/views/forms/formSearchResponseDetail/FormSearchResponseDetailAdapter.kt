/*
 * Shows a list of search matches in a RecyclerView, one row per match, with every row sharing one
 * draft form and one listener. setMatches stores all three and redraws the list.
 * onCreateViewHolder inflates a row, and onBindViewHolder hands the match at that position, with
 * the form and listener, to the row holder.
 */
package com.renrirel.knownuggetssdk.views.forms.formSearchResponseDetail

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.forms.DraftFormAdapter
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.modelClasses.DraftForm

class FormSearchResponseDetailAdapter : RecyclerView.Adapter<FormSearchResponseDetailVH>() {

    private var matches: ArrayList<Any>? = null
    private var listener: DraftFormAdapter.DraftFormListener? = null
    private var draftForm: DraftForm? = null

    override fun getItemCount(): Int {
        // A null list gives zero rows, so onBindViewHolder never runs and its matches!! is never
        // reached.
        return matches?.size ?: 0
    }

    fun setMatches(matches: ArrayList<Any>?, draftForm: DraftForm, listener: DraftFormAdapter.DraftFormListener) {
        this.matches = matches
        this.listener = listener
        this.draftForm = draftForm
        // The whole list is replaced at once, so every row is redrawn.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: FormSearchResponseDetailVH, position: Int) {
        holder.setMatches(matches!![position], draftForm, listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FormSearchResponseDetailVH {
        val view = LayoutInflater.from(parent.context).inflate(
                AppResources.layout.form_search_response_detail_row,
                parent,
                false)
        return FormSearchResponseDetailVH(view, listener)
    }
}
