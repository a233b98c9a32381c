/*
 * Supplies RecyclerView rows built from the form_response_main_list layout and wrapped in
 * FormResponseListVH, and declares itself Filterable so a list can ask it for a Filter.
 */
package com.renrirel.knownuggetssdk.adapters.forms

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.adapters.forms.viewHolders.FormResponseListVH

class FormResponseListAdapter : RecyclerView.Adapter<FormResponseListVH>(), Filterable {
    override fun getItemCount(): Int {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolder(holder: FormResponseListVH, position: Int) {
        TODO("Not yet implemented")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FormResponseListVH {
        // The parent is passed so the row gets the parent's layout params, but attachToRoot is
        // false because RecyclerView adds the view itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.form_response_main_list,parent,false)
      return  FormResponseListVH(view)
    }

    override fun getFilter(): Filter {
        TODO("Not yet implemented")
    }
}
