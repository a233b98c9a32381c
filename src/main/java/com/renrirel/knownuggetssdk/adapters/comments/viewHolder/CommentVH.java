/*
 * Fills one comment row with the comment text, a relative time since creation, the author's first
 * and last name, and the author's avatar. Views are looked up once in the constructor and given
 * the light font, so setComment only swaps content when the row is reused.
 */
package com.renrirel.knownuggetssdk.adapters.comments.viewHolder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.base.BaseVH;
import com.renrirel.knownuggetssdk.modelClasses.CommentListItem;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

public class CommentVH extends BaseVH {

    private TextView tvComment;
    private TextView tvDate;
    private TextView tvUser;
    private SimpleDraweeView ivAvatar;
    private Context context;

    public CommentVH(View itemView) {
        super(itemView);
        initViews(itemView);
        context = itemView.getContext();
    }

    private void initViews(View itemView) {
        tvComment = itemView.findViewById(R.id.Comment_Label);
        tvDate = itemView.findViewById(R.id.CreateAt_Label);
        tvUser = itemView.findViewById(R.id.UserId_Label);
        ivAvatar = itemView.findViewById(R.id.userAvatar);
        tvUser.setTypeface(Typefaces.get(itemView.getContext(), Config.FONT_LIGHT));
        tvDate.setTypeface(Typefaces.get(itemView.getContext(), Config.FONT_LIGHT));
        tvComment.setTypeface(Typefaces.get(itemView.getContext(), Config.FONT_LIGHT));
    }

    public void setComment(CommentListItem comment) {
        // A null item returns early and leaves whatever the reused row showed before.
        if (comment != null) {
            tvComment.setText(comment.getComment().getComment());

            String timeAgo = TimeAgo.getTimeAgo(getContext(), comment.getComment().getCreatedAt());
            // When no relative time string is produced, the row shows the just-now text instead.
            if (timeAgo == null) {
                timeAgo = getContext().getString(R.string.just_now);
            }
            tvDate.setText(timeAgo);

            // String.format prints a missing name part as the word null.
            tvUser.setText(String.format("%s %s", comment.getUser().getFirstName(), comment.getUser().getLastName()));
            // An avatar failure is caught and its stack trace printed, so the text fields set
            // above stay on screen.
            try {
                ImageLoaderUtils.setProgressiveProImage(ivAvatar, comment.getUser().getAvatar());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
