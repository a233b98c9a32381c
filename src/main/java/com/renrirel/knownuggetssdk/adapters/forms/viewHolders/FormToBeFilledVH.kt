/*
 * Holds a form-to-fill row and exposes its container layout, which is looked up by id once when
 * the holder is created.
 */
package com.renrirel.knownuggetssdk.adapters.forms.viewHolders

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.adapters.base.BaseVH

class FormToBeFilledVH(itemView: View) : BaseVH(itemView) {
    var fragmentContainer: ConstraintLayout = itemView.findViewById(R.id.fragment_form_container_adapter)
}
