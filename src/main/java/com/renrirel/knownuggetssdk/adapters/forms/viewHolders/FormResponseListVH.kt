/*
 * Passes the row view to BaseVH and adds nothing of its own.
 */
package com.renrirel.knownuggetssdk.adapters.forms.viewHolders

import android.view.View
import com.renrirel.knownuggetssdk.adapters.base.BaseVH

class FormResponseListVH(itemView: View) : BaseVH(itemView) {

}
