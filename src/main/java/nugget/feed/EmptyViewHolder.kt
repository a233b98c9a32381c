/*
 * Bare ViewHolder that only wraps the given view, adding no fields or binding.
 */
package nugget.feed

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
