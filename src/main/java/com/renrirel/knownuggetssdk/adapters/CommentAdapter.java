/*
 * Renders comments as rows holding the commenter's full name, the comment text, a relative
 * creation time and the commenter's avatar. Rows cache their views in a ViewHolder kept as the
 * view's tag. Each bind reapplies the light font before filling in the text. Data comes from the
 * list passed to the constructor, not from the superclass, which is given no items.
 */
package com.renrirel.knownuggetssdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.CommentListItem;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

import java.util.List;

public class CommentAdapter extends ArrayAdapter<CommentListItem> {
    /**
     * May be null. getCount then returns 0, so the list never asks getItem for a row.
     */
    private List<CommentListItem> commentsData;

    public CommentAdapter(Context context, int resourceId, List<CommentListItem> items) {
        super(context, resourceId);
        commentsData = items;
    }

    private class ViewHolder {
        private TextView CommentText, Date, User;
        private SimpleDraweeView avatar;

        public ViewHolder(View base) {
            this.CommentText = base.findViewById(R.id.Comment_Label);
            this.Date = base.findViewById(R.id.CreateAt_Label);
            this.User = base.findViewById(R.id.UserId_Label);
            this.avatar = base.findViewById(R.id.userAvatar);
        }

        private TextView getCommentText() {
            return CommentText;
        }

        private TextView getDate() {
            return Date;
        }

        private TextView getUser() {
            return User;
        }

        private SimpleDraweeView getAvatar() {
            return avatar;
        }
    }

    @Override
    public int getCount() {
        if (commentsData != null) {
            return commentsData.size();
        }
        return 0;
    }

    @Override
    public CommentListItem getItem(int position) {
        return commentsData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0.
        return 0;
    }

    @Override
    public @NonNull
    View getView(int position, View convertView, @NonNull ViewGroup parent) {

        CommentListItem item = getItem(position);
        ViewHolder holder;

        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.comment_rowview, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Fonts are set on every bind, including for recycled rows.
        holder.getUser().setTypeface(Typefaces.get(parent.getContext(), Config.FONT_LIGHT));
        holder.getDate().setTypeface(Typefaces.get(parent.getContext(), Config.FONT_LIGHT));
        holder.getCommentText().setTypeface(Typefaces.get(parent.getContext(), Config.FONT_LIGHT));

        if (item != null) {

            holder.getCommentText().setText(item.getComment().getComment());

            // TimeAgo turns the creation time into relative text. A null or empty result falls
            // back to the just-now string.
            String commentDate = TimeAgo.getTimeAgo(parent.getContext(), item.getComment().getCreatedAt());

            if (commentDate != null && !commentDate.isEmpty()) {
                holder.getDate().setText(commentDate);
            } else {
                holder.getDate().setText(R.string.just_now);
            }

            // First and last name are joined with one space. A null part prints as the text null.
            String user = String.format("%s %s", item.getUser().getFirstName(), item.getUser().getLastName());
            holder.getUser().setText(user);

            // An avatar load error is only printed; the text fields stay filled.
            try {
                ImageLoaderUtils.setProgressiveProImage(holder.getAvatar(), item.getUser().getAvatar());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return convertView;
    }

}
