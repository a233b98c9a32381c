/*
 * Binds each item of the inherited items list to its holder with aliasResolver, using the
 * completed_task_new layout for every row.
 */
package app.nugget.list

import app.nugget.adapter.NuggetAdapter
import app.nugget.ui.NuggetViewHolder
import com.renrirel.knownuggetssdk.R

class NuggetListAdapter: NuggetAdapter() {


    override fun getLayoutId(): Int {
        return R.layout.completed_task_new
    }

    override fun onBindViewHolder(holder: NuggetViewHolder, pos: Int) {
        items.size
        holder.bind(items[pos], aliasResolver)
    }
}
