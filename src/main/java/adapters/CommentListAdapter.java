/*
 * Renders comments with the commenter's full name, avatar, comment text and how long ago it was
 * posted. The comment list from the constructor is read directly for count and items, and a null
 * list counts as empty. Rows reuse a CommentViewHolder kept in the view's tag, so each bind only
 * resets fonts and content rather than looking views up again.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.CommentListItem;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

import java.util.List;

public class CommentListAdapter extends ArrayAdapter<CommentListItem> {

    private List comments;

    public CommentListAdapter(Context context, int resource, List comments) {
        // The list is kept here instead of in ArrayAdapter, whose own storage stays empty;
        // getCount and getItem below read this field.
        super(context, resource);
        this.comments = comments;
    }

    @Override
    public int getCount() {
        if (this.comments != null)
            return comments.size();
        else
            return 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public CommentListItem getItem(int position) {
        return (CommentListItem) comments.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CommentListItem item = getItem(position);
        CommentViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(com.renrirel.knownuggetssdk.AppResources.layout.comment_rowview, parent, false);
            viewHolder = new CommentViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CommentViewHolder) convertView.getTag();
        }

        // Typefaces are applied on every bind, reused rows included, each using the light font id
        // from Config cast to Integer.
        viewHolder.getUserLabel().setTypeface(Typefaces.get(parent.getContext(), (Integer)Config.FONT_LIGHT));
        viewHolder.getCreatedLabel().setTypeface(Typefaces.get(parent.getContext(), (Integer)Config.FONT_LIGHT));
        viewHolder.getCommentLabel().setTypeface(Typefaces.get(parent.getContext(), (Integer)Config.FONT_LIGHT));

        if (item != null) {
            viewHolder.getCommentLabel().setText(item.getComment().getComment());

            String timeAgo = TimeAgo.getTimeAgo(parent.getContext(), item.getComment().getCreatedAt());
            // When TimeAgo gives null or empty text, the "just now" string resource is shown
            // instead of a blank label.
            if(timeAgo != null && !timeAgo.isEmpty()) {
                viewHolder.getCreatedLabel().setText(timeAgo);
            }else {
                viewHolder.getCreatedLabel().setText(AppResources.string.just_now);
            }
            // First and last name are joined by a single space into one label.
            viewHolder.getUserLabel().setText(String.format("%s %s", item.getUser().getFirstName(), item.getUser().getLastName()));
            // An avatar load failure is printed and ignored; the text already set on the row
            // stays.
            try {
                ImageLoaderUtils.setProgressiveProImage(viewHolder.getAvatarView(),item.getUser().getAvatar());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    /**
     * Holds the three labels and avatar view found once at inflation, reached through the getters
     * during each bind.
     */
    private class CommentViewHolder{
        private TextView commentLabel;
        private TextView createdLabel;
        private TextView userLabel;
        private SimpleDraweeView avatarView;

        public CommentViewHolder (View cell)

        {
            this.commentLabel = (TextView) cell.findViewById(AppResources.id.Comment_Label);
            this.createdLabel = (TextView) cell.findViewById(AppResources.id.CreateAt_Label);
            this.userLabel = (TextView) cell.findViewById(AppResources.id.UserId_Label);
            avatarView = (SimpleDraweeView) cell.findViewById(AppResources.id.userAvatar);
        }

        public TextView getCommentLabel() {
            return commentLabel;
        }

        public TextView getCreatedLabel() {
            return createdLabel;
        }

        public TextView getUserLabel() {
            return userLabel;
        }

        public SimpleDraweeView getAvatarView() {
            return avatarView;
        }
    }
}
