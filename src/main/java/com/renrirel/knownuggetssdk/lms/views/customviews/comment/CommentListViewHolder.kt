/*
 * Fills one comment row with the comment text, user name and a relative time from TimeAgo, then
 * picks one of three avatar modes. A non-empty avatar URL without the gravatar prefix is loaded
 * into the image view. Failing that, a non-empty user name shows its first character in the
 * initial text view. Otherwise the author string resource is shown there.
 */
package com.renrirel.knownuggetssdk.lms.views.customviews.comment

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ViewCommentsItemBinding
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo
import com.renrirel.knownuggetssdk.modelClasses.stories.Comments
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils

class CommentListViewHolder(private val viewCommentsItemBinding: ViewCommentsItemBinding, val context: Context) : RecyclerView.ViewHolder(viewCommentsItemBinding.root) {

    fun bind(comments: Comments) {
        viewCommentsItemBinding.tvComment.text = comments.comment
        viewCommentsItemBinding.tvUserName.text = comments.userName
        viewCommentsItemBinding.tvCommentTime.text = TimeAgo.getTimeAgo(context, comments.createdAt)
        // Gravatar placeholders are not shown; fall back to the user's initial instead
        if (comments.avatar.isNullOrEmpty().not() && comments.avatar?.contains("https://gravatar.com/avatar/")?.not()!!) {
            // Every branch sets both visibilities because holders are recycled, so a row may still
            // carry the other mode's views.
            viewCommentsItemBinding.ivAvatar.visibility = View.VISIBLE
            viewCommentsItemBinding.tvAvatarInitial.visibility = View.GONE
            ImageLoaderUtils.setProgressiveImage(viewCommentsItemBinding.ivAvatar, comments.avatar)
        } else if (comments.userName.isNullOrEmpty().not()) {
            viewCommentsItemBinding.ivAvatar.visibility = View.GONE
            viewCommentsItemBinding.tvAvatarInitial.visibility = View.VISIBLE
            // first() is safe because this branch requires a non-empty name; for example, a name
            // "qa" shows "q".
            viewCommentsItemBinding.tvAvatarInitial.text = comments.userName?.first()?.toString()
        } else {
            viewCommentsItemBinding.ivAvatar.visibility = View.GONE
            viewCommentsItemBinding.tvAvatarInitial.visibility = View.VISIBLE
            viewCommentsItemBinding.tvAvatarInitial.setText(R.string.author)
        }
    }

}
