package comments;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.CommentListItem;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

import recycler.ContextViewHolder;

/**
 * This is the Comment screen ViewHolder
 * <p>
 * In this ViewHolder it sets the text
 * </p>
 */
public class CommentViewHolder extends ContextViewHolder {

    /**
     * The labels and avatar view are looked up once in initViews and then reused on every bind.
     */
    private TextView commentLabel;
    private TextView createdAtLabel;
    private TextView userIdLabel;
    private SimpleDraweeView avatarView;
    private Context context;

    /**
     * This is the ViewHolder used for the items in the List showing all the comments <p>It initializes all the views configuring them to the light typeface</p>
     *
     * @param view the item view
     */
    public CommentViewHolder(View view) {
        super(view);
        initViews(view);
        this.context = view.getContext();
    }

    /**
     * Initializing all the views in the viewHolder <p> It finds all the views and configures them to the correct typeface</p>
     *
     * @param view is the view used to access each ID
     */
    private void initViews(View view) {
        commentLabel = view.findViewById(AppResources.id.Comment_Label);
        createdAtLabel = view.findViewById(AppResources.id.CreateAt_Label);
        userIdLabel = view.findViewById(AppResources.id.UserId_Label);
        avatarView = view.findViewById(AppResources.id.userAvatar);

        // All three labels get the Config.FONT_LIGHT typeface once, at construction, before any
        // comment is bound.
        userIdLabel.setTypeface(Typefaces.get(view.getContext(), Config.FONT_LIGHT));
        createdAtLabel.setTypeface(Typefaces.get(view.getContext(), Config.FONT_LIGHT));
        commentLabel.setTypeface(Typefaces.get(view.getContext(), Config.FONT_LIGHT));
    }

    /**
     * Binds a comment to the Views in the viewHolder <p>It shows the comment text, its age and the author's name and avatar</p>
     *
     * @param item is the comment to show
     */

    public void bind(CommentListItem item) {
        // A null item writes nothing, so the recycled views keep whatever the holder showed last.
        if (item != null) {
            commentLabel.setText(item.getComment().getComment());
            String timeAgo = TimeAgo.getTimeAgo(getContext(), item.getComment().getCreatedAt());
            // When TimeAgo returns null, the label shows the localized "just now" string instead
            // of staying empty.
            createdAtLabel.setText(timeAgo == null ? getContext().getString(AppResources.string.just_now) : timeAgo);
            // First and last name are joined by a single space.
            userIdLabel.setText(String.format("%s %s", item.getUser().getFirstName(), item.getUser().getLastName()));
            // Avatar loading errors are printed and swallowed, so the text fields above stay
            // bound.
            try {
                ImageLoaderUtils.setProgressiveProImage(avatarView,item.getUser().getAvatar());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
