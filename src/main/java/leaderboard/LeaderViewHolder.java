/*
 * Binds one leaderboard row: LeaderViewHolder looks up its six child views once in the
 * constructor, and bind fills them from a LeaderBoardResult each time the adapter reuses the
 * holder. The signed-in user's row, found by comparing Helper.getUserUid with the item id, shows
 * the "you" string and an outlined background. Every other path clears the background. Avatar,
 * score, rank and designation are set independently of the name logic.
 */
package leaderboard;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.modelClasses.leaderBoard.LeaderBoardResult;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

import recycler.ContextViewHolder;

public class LeaderViewHolder extends ContextViewHolder {

    private RelativeLayout rootLayout;
    private SimpleDraweeView avatarView;
    private TextView nameView;
    private TextView designationView;
    private TextView scoreView;
    private TextView rankView;

    public LeaderViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        rootLayout = itemView.findViewById(AppResources.id.rlRoot);
        avatarView = itemView.findViewById(AppResources.id.civAvatar);
        nameView = itemView.findViewById(AppResources.id.tvUserName);
        designationView = itemView.findViewById(AppResources.id.tvUserDesignation);
        scoreView = itemView.findViewById(AppResources.id.tvUserScore);
        rankView = itemView.findViewById(AppResources.id.tvUserRank);


    }

    public void bind(LeaderBoardResult item) {
        // A null or empty name clears the name and background.
        if (item.getName() != null && !item.getName().isEmpty()) {
            if (item.getId() != null && !item.getId().isEmpty()) {
                // When the current uid equals "foo" ignoring case, no row is treated as the user's
                // own, even one whose id is also "foo".
                if (!Helper.getUserUid().equalsIgnoreCase("foo")) {
                    // The comparison ignores case, so an item id of "ABC" matches a uid of "abc".
                    if (Helper.getUserUid().equalsIgnoreCase(item.getId())) {
                        nameView.setText(getContext().getString(AppResources.string.you));
                        rootLayout.setBackground(ContextCompat.getDrawable(getContext(), AppResources.drawable.accent_bg_outline_4dp));
                    } else {
                        nameView.setText(item.getName());
                        // Setting null here and in the other branches clears an outline left by an
                        // earlier bind of this recycled holder.
                        rootLayout.setBackground(null);
                    }
                } else {
                    nameView.setText(item.getName());
                    rootLayout.setBackground(null);
                }
            } else {
                nameView.setText(item.getName());
                rootLayout.setBackground(null);
            }
        } else {
            nameView.setText("");
            rootLayout.setBackground(null);
        }

        // With no points object, the score view keeps the text from its previous bind.
        if (item.getPoints() != null) {
            scoreView.setText(String.valueOf(item.getPoints().getOverall()));
        }

        rankView.setText(String.valueOf(item.getRank()));
       
        // Loading errors are caught and printed, so a bad avatar does not stop the designation
        // from being bound.
        if (item.getAvatar() != null && !item.getAvatar().isEmpty()) {
            try {
                ImageLoaderUtils.setProgressiveProImage(avatarView, item.getAvatar(), AppResources.drawable.loading_image);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //set white shape if there is no image
            try {
                ImageLoaderUtils.setImageFromDrawable(avatarView, AppResources.drawable.white_shape);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (item.getDesignation() != null && !item.getDesignation().isEmpty()) {
            this.designationView.setVisibility(View.VISIBLE);
            this.designationView.setText(item.getDesignation());
        } else {
            // GONE rather than INVISIBLE, so an absent designation takes no space in the row.
            this.designationView.setVisibility(View.GONE);
        }
    }

}
