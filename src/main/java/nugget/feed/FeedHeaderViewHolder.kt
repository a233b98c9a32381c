/*
 * Switches a feed header between a title and a message line, showing exactly one of the two views
 * at a time. showContent reveals the title, while showNoFeedMessage and showLoading hide it and
 * fill the message from string resources.
 */
package nugget.feed

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggetssdk.R

class FeedHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val titleView: TextView = itemView.findViewById(R.id.tvFeedTitle)
    private val messageView: TextView = itemView.findViewById(R.id.tvNoFeedMessage)

    fun showContent() {
        titleView.visibility = View.VISIBLE
        messageView.visibility = View.GONE
    }

    fun showNoFeedMessage() {
        titleView.visibility = View.GONE
        messageView.text = itemView.context.resources.getString(R.string.there_are_no_announcements)
        messageView.visibility = View.VISIBLE
    }

    fun showLoading(isGroupArticleExist: Boolean = false) {
        titleView.visibility = View.GONE
        messageView.text = itemView.context.resources.getString(R.string.loading_text)
        messageView.visibility = View.VISIBLE

        // The title text is set while the title stays hidden, so it shows only once showContent is
        // later called.
        if (isGroupArticleExist) {
            titleView.setText(R.string.news)
        }
    }
}
