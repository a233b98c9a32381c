/*
 * Holds one row of the paging leaderboard. The constructor caches the context, looks up five views
 * and sets their fonts once, and bind fills them from a LeaderboardItem's user. The serial number
 * comes from the holder's adapter position, not from the item.
 */
package leaderboard;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.LeaderboardItem;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

public class LeaderboardItemViewHolder extends RecyclerView.ViewHolder {

    private Context context;

    private SimpleDraweeView avatarView;
    private TextView nameView;
    private TextView designationView;
    private TextView scoreView;
    private TextView serialView;


    public LeaderboardItemViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        avatarView = itemView.findViewById(AppResources.id.LeaderAvatar);
        nameView = itemView.findViewById(AppResources.id.LeaderAvatarName);
        designationView = itemView.findViewById(AppResources.id.LeaderAvatarDesignation);
        scoreView = itemView.findViewById(AppResources.id.LeaderBoardScore);
        serialView = itemView.findViewById(AppResources.id.LeaderSerial);
        // Fonts are applied here rather than in bind, so a recycled holder does not look them up
        // again.
        nameView.setTypeface(Typefaces.get(itemView.getContext(), Config.FONT_REGULAR));
        designationView.setTypeface(Typefaces.get(itemView.getContext(), Config.FONT_LIGHT));
        serialView.setTypeface(Typefaces.get(itemView.getContext(), Config.FONT_REGULAR));

    }

    public void bind(LeaderboardItem item, PagingLeaderboardAdapter.LoadingCallback callback) {
      
        // Position 0 shows "1" and position 4 shows "5"; this is set even when item is null.
        serialView.setText(String.valueOf(this.getAdapterPosition() + 1));

        // A null item leaves the avatar, name, designation and score from the previous bind.
        if (item != null) {
            //build the view
            try {
                // Failures while loading the avatar are caught and printed, so name, designation
                // and score are still set.
                ImageLoaderUtils.setProgressiveProImage(avatarView, item.getUser().getAvatar());
            } catch (Exception e) {
                e.printStackTrace();
            }


            nameView.setText(item.getUser().getFirstName() + " " + item.getUser().getLastName());
            designationView.setText(item.getUser().getDesignation());
            scoreView.setText(String.valueOf(item.getUser().getScore()));
        }
    }

}
